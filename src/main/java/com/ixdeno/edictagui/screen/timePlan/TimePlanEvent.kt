/*
 * Defines the closed set of user events for the time plan screen: each change event carries
 * exactly one new field value, while saving and cancelling carry none. Because the interface is
 * sealed, a when over it can cover every case without an else branch.
 */
package com.ixdeno.edictagui.screen.timePlan

import kotlin.time.Instant

// =======================================
// User events
// =======================================

sealed interface TimePlanEvent {

    data class RepeatTypeChanged(
        val value: String,
    ) : TimePlanEvent

    data class IntervalChanged(
        val value: Int,
    ) : TimePlanEvent

    data class MonthDayChanged(
        val value: Int,
    ) : TimePlanEvent

    data class WeekDaysChanged(
        val value: List<Int>,
    ) : TimePlanEvent

    /**
     * Null is an allowed value here, as in StartEndChanged, so a receiver must handle a missing
     * start time.
     */
    data class StartAtChanged(
        val value: Instant?,
    ) : TimePlanEvent

    data class StartRandomChanged(
        val value: Boolean,
    ) : TimePlanEvent

    data class StartEndChanged(
        val value: Instant?,
    ) : TimePlanEvent

    data class RepetitionsChanged(
        val value: Int,
    ) : TimePlanEvent

    data class VisibilityUntilStartChanged(
        val value: String,
    ) : TimePlanEvent

    object SaveTimePlan : TimePlanEvent

    object Cancel : TimePlanEvent

}
