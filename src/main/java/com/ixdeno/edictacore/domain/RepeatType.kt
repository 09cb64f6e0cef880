/*
 * Maps JSON repeat text to RepeatType. from returns null on no match, and requireFrom throws
 * IllegalArgumentException naming the value.
 */
package com.ixdeno.edictacore.domain

enum class RepeatType(val jsonValue: String) {
    NONE("none"),
    DAILY("daily"),
    WEEKLY("weekly"),
    MONTHLY("monthly"),
    ;

    companion object {
        fun from(value: String): RepeatType? = entries.firstOrNull { it.jsonValue == value }

        fun requireFrom(value: String): RepeatType =
            from(value) ?: throw IllegalArgumentException("Unknown RepeatType value: '$value'")
    }
}
