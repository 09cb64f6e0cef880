/*
 * Pairs each sexual preference with its JSON string; from returns null on no exact match,
 * requireFrom throws IllegalArgumentException.
 */
package com.ixdeno.edictacore.domain

enum class SexualPreference(val jsonValue: String) {
    STRAIGHT("straight"),
    GAY("gay"),
    BI("bi");

    companion object {
        fun from(value: String): SexualPreference? = entries.firstOrNull { it.jsonValue == value }
        fun requireFrom(value: String): SexualPreference = from(value)
            ?: throw IllegalArgumentException("Unknown SexualPreference value: '$value'")
    }
}
