/*
 * Punishment lifecycle states, each paired with its JSON string.
 */
package com.ixdeno.edictacore.domain

enum class PunishmentStatus(val jsonValue: String) {
    DRAFT("draft"),
    NEW("new"),
    ACTIVE("active"),
    REVIEW("review"),
    APPROVED("approved"),
    REJECTED("rejected"),
    ARCHIVED("archived"),
    CLOSED("closed");

    companion object {
        /**
         * Null, blank or unmatched input gives null; matching is exact, so "Draft" gives null.
         */
        fun from(value: String?): PunishmentStatus? =
            if (value.isNullOrBlank()) null else entries.firstOrNull { it.jsonValue == value }
    }
}
