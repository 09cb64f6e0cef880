/*
 * Maps rule statuses to their JSON strings and back.
 */
package com.ixdeno.edictacore.domain

enum class RuleStatus(val jsonValue: String) {
    ACTIVE("active"),
    INACTIVE("inactive"),
    DRAFT("draft"),
    ARCHIVED("archived");

    companion object {
        /**
         * Null, blank or unmatched input gives null; matching is exact and case-sensitive.
         */
        fun from(value: String?): RuleStatus? =
            if (value.isNullOrBlank()) null else entries.firstOrNull { it.jsonValue == value }
    }
}
