/*
 * Lists task lifecycle and schedule states with their JSON strings.
 */
package com.ixdeno.edictacore.domain

enum class TaskStatus(val jsonValue: String) {
    DRAFT("draft"),
    NEW("new"),
    ACTIVE("active"),
    REVIEW("review"),
    APPROVED("approved"),
    REJECTED("rejected"),
    ARCHIVED("archived"),
    CLOSED("closed"),
    SCHEDULE_ACTIVE("schedule_active"),
    SCHEDULE_INACTIVE("schedule_inactive");

    companion object {
        /**
         * Null, empty or whitespace-only input yields null, as does any unmatched string; nothing
         * throws.
         */
        fun from(value: String?): TaskStatus? =
            value
                ?.takeIf { it.isNotBlank() }
                ?.let { candidate -> entries.firstOrNull { it.jsonValue == candidate } }
    }
}
