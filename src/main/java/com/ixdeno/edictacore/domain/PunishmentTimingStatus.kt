/*
 * Timing states a punishment can report; templates always report RUNNING_NO_DEADLINE.
 */
package com.ixdeno.edictacore.domain

enum class PunishmentTimingStatus {
    SCHEDULED,
    RUNNING_NO_DEADLINE,
}
