/*
 * Maps JSON status text to RelationStatus; null, blank or unmatched text gives null, with
 * case-sensitive matching.
 */
package com.ixdeno.edictacore.domain

enum class RelationStatus(val jsonValue: String) {
    ACTIVE("active"),
    TERMINATION_REQUESTED("termination_requested");

    companion object {
        fun from(value: String?): RelationStatus? {
            if (value.isNullOrBlank()) {
                return null
            }
            return entries.firstOrNull { it.jsonValue == value }
        }
    }
}
