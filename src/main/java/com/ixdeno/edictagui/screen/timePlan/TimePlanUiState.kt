/*
 * Holds the time plan screen's editable values as an immutable snapshot, with defaults that apply
 * until the view model copies in preselected data.
 */
package com.ixdeno.edictagui.screen.timePlan

import kotlin.time.Instant

data class TimePlanUiState(
    // visibilityUntilStart
    val showDays: Boolean = true,
    val visibilityUntilStart: String = "invisible",

    // Schedule
    val startAt: Instant? = null,
    val startEnd: Instant? = null,
    val repetitions: Int = 1,
    val startRandom: Boolean = false,

    // Date
    val repeatType: String = "none",
    val interval: Int = 1,
    val weekDays: List<Int> = emptyList(),
    val monthDay: Int = 1
)
