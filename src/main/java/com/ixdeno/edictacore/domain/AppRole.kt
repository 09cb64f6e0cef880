/*
 * Maps the lowercase JSON role strings to app roles, with a lookup that returns null on no match
 * and one that throws.
 */
package com.ixdeno.edictacore.domain

/** Lowercase JSON values. */
enum class AppRole(val jsonValue: String) {
    ACTIVE("active"),
    PASSIVE("passive");

    companion object {
        fun from(value: String): AppRole? = entries.firstOrNull { it.jsonValue == value }
        /**
         * Throws IllegalArgumentException with the value quoted in its message when nothing
         * matches.
         */
        fun requireFrom(value: String): AppRole = requireNotNull(from(value)) {
            "Unknown AppRole value: '$value'"
        }
    }
}
