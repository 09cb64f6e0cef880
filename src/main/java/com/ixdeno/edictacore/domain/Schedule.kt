package com.ixdeno.edictacore.domain

import kotlin.math.max
import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

data class Schedule(
    var startAt: Instant? = null,
    var startEnd: Instant? = null,
    var repetitions: Int = 1,
    var startRandom: Boolean = false
) {
    /**
     * Only the times of day of startAt and startEnd are kept, and their dates are replaced, in the
     * system default zone. Does nothing unless both are set.
     */
    fun ValidateDayComponents() {
        // The rule has specific start and end times of day.
        // Inputs like 12pm and 9am are valid because they may fall on different days:
        // the start is moved to its next occurrence and the end follows it.

        val timeZone = TimeZone.currentSystemDefault()
        val now = Clock.System.now()
        val nowInTimeZone = now.toLocalDateTime(timeZone)
        var _startAt = startAt
        var _startEnd = startEnd

        if (_startAt != null && _startEnd != null) {
            val startAtInTimeZone = _startAt!!.toLocalDateTime(timeZone)
            val startDay: LocalDate

            // A start time equal to now counts as passed. For example, at 14:00 a 12:00 start
            // becomes 12:00 tomorrow.
            startDay = if (nowInTimeZone.time < startAtInTimeZone.time) {
                // If the start time of day has not passed yet, it happens today
                nowInTimeZone.date
            } else {
                // If it has passed, it should happen next day
                (Clock.System.now() + 1.days).toLocalDateTime(timeZone).date
            }

            val newStartAt = LocalDateTime(
                startDay.year,
                startDay.month.number,
                startDay.day, startAtInTimeZone.hour, startAtInTimeZone.minute,
                startAtInTimeZone.second, startAtInTimeZone.nanosecond
            ).toInstant(timeZone)
            startAt = newStartAt

            val newStartAtInTimeZone = newStartAt.toLocalDateTime(timeZone)
            val startEndInTimeZone = _startEnd!!.toLocalDateTime(timeZone)
            // An end equal to the start time also rolls to the next day, giving a 24-hour window.
            // For example, start 22:00 and end 06:00 gives an 8-hour window.
            val endDay: LocalDate?

            // Same day as the start
            if (startEndInTimeZone.time > newStartAtInTimeZone.time)
                endDay = newStartAtInTimeZone.date
            else
                // A day later
                endDay = (newStartAt + 1.days).toLocalDateTime(timeZone).date

            startEnd = LocalDateTime(
                endDay.year,
                endDay.month.number,
                endDay.day,
                startEndInTimeZone.hour,
                startEndInTimeZone.minute,
                startEndInTimeZone.second,
                startEndInTimeZone.nanosecond
            ).toInstant(timeZone)
        }
    }

    fun generateRepetitions(): List<Instant> {
        // Generating also rewrites startAt and startEnd as a side effect.
        ValidateDayComponents()

        val _startAt = startAt
        val _startEnd = startEnd

        var repetitions = mutableListOf<Instant>()

        if (_startAt == null || _startEnd == null) return listOf()

        val duration: Duration = _startEnd.minus(_startAt)

        // The window is truncated to whole minutes.
        val durationMinutes = duration.inWholeMinutes.toInt()
        // Counts below 1 are treated as 1.
        val repetitionCount = max(1, this@Schedule.repetitions)

        if (!startRandom) {
            // Uniform
            val deltaDouble = durationMinutes.toDouble() / repetitionCount
            // Each point sits mid-slot. For example, 60 minutes and 4 repetitions gives offsets 7,
            // 22, 37 and 52.
            val offsetDouble = 0.5 * deltaDouble

            for (i in IntRange(1, repetitionCount)) {
                val offsetMinutes = ((i - 1) * deltaDouble + offsetDouble).toInt()
                repetitions.add(_startAt + offsetMinutes.minutes)
            }
        } else {
            // Random
            // In order to assign minute offsets between 0 and deltadouble - 1

            val deltaDouble = durationMinutes.toDouble() / repetitionCount

            for (i in IntRange(1, repetitionCount)) {
                // There is one random point per slot, so the results stay in ascending order.
                val offsetMinutes = (((i - 1) * deltaDouble) + Random.nextDouble(0.0, deltaDouble)).toInt()
                repetitions.add(_startAt + offsetMinutes.minutes)
            }
        }

        return repetitions
    }
}
