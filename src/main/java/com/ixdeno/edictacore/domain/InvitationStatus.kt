/*
 * Invitation states, each tied to its JSON string.
 */
package com.ixdeno.edictacore.domain

enum class InvitationStatus(val jsonValue: String) {
    PENDING("pending"),
    ACCEPTED("accepted"),
    REJECTED("rejected"),
    WITHDRAWN("withdrawn"),
    ;

    companion object {
        /**
         * Returns null for null, blank or unknown strings; matching is exact and case-sensitive,
         * so "Pending" gives null.
         */
        fun from(value: String?): InvitationStatus? =
            if (value.isNullOrBlank()) null else entries.firstOrNull { it.jsonValue == value }
    }
}
