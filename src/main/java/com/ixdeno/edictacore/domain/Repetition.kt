package com.ixdeno.edictacore.domain

import kotlin.time.Instant

/**
 * Fields are mutable, so changing one changes its equals and hashCode results.
 */
data class Repetition(
    var repeatType: RepeatType = RepeatType.NONE, // Type of repetition
    var interval: Int = 1, // Interval between repetitions
    var weekdays: List<Int> = emptyList(), // List of days of the week
    var monthday: Int = 1, // Day of the month for monthly repetition
    var lastScheduled: Instant? = null // Last scheduled date
)
