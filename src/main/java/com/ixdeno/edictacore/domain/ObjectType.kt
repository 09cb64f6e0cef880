/*
 * Pairs each object type with its JSON string, with a lookup that returns null for unknown input.
 */
package com.ixdeno.edictacore.domain

enum class ObjectType(val jsonValue: String) {
    RULE("rule");

    companion object {
        fun from(value: String?): ObjectType? {
            // Null, empty or whitespace-only input yields null without searching.
            if (value.isNullOrBlank()) return null
            return entries.firstOrNull { it.jsonValue == value }
        }
    }
}
