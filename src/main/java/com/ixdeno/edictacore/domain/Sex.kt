/*
 * Pairs each sex with its JSON string and parses such strings back.
 */
package com.ixdeno.edictacore.domain

enum class Sex(val jsonValue: String) {
    FEMALE("female"),
    MALE("male"),
    DIVERSE("diverse");

    companion object {
        fun from(value: String): Sex? = entries.firstOrNull { it.jsonValue == value }
        /**
         * Throws IllegalArgumentException wherever from returns null, including on case
         * mismatches.
         */
        fun requireFrom(value: String): Sex = from(value)
            ?: throw IllegalArgumentException("Unknown Sex value: '$value'")
    }
}
