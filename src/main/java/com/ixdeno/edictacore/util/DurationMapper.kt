package com.ixdeno.edictacore.util

import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

// ---------------------------------------------------------------------------
// Interval string parsing / serialisation
// ---------------------------------------------------------------------------

/** Converts an interval string to [Duration], or null if it is blank or cannot be parsed. */
fun intervalStringToDuration(input: String?): Duration? {
    val s = input?.trim().orEmpty()
    if (s.isBlank()) return null

    val negative = s.startsWith("-")
    val body = if (negative) s.drop(1).trim() else s

    // "N day(s) HH:MM:SS"
    Regex("^(\\d+)\\s+day(s)?\\s+(\\d{1,2}):(\\d{2}):(\\d{2})$")
        .matchEntire(body)?.let { m ->
            var d = m.groupValues[1].toLong().days +
                    m.groupValues[3].toLong().hours +
                    m.groupValues[4].toLong().minutes +
                    m.groupValues[5].toLong().seconds
            return if (negative) -d else d
        }

    // "HH:MM:SS"
    Regex("^(\\d{1,2}):(\\d{2}):(\\d{2})$")
        .matchEntire(body)?.let { m ->
            var d = m.groupValues[1].toLong().hours +
                    m.groupValues[2].toLong().minutes +
                    m.groupValues[3].toLong().seconds
            return if (negative) -d else d
        }

    return null
}

/** Parses an interval string; see [intervalStringToDuration]. */
fun Duration.Companion.parseInterval(input: String?): Duration? =
    intervalStringToDuration(input)

/** Constructs a duration from whole hours and remaining minutes (0–59). */
fun Duration.Companion.fromHoursMinutes(hours: Int, minutes: Int): Duration {
    require(minutes in 0..59) { "Minutes must be between 0 and 59" }
    return hours.hours + minutes.minutes
}

/**
 * Formats a [Duration] as `"HH:MM:SS"` with an optional `"N day(s)"` prefix
 * for durations of 24 hours or more.
 *
 * Negative values are prefixed with `"-"`.
 *
 * Examples:
 *   23h 59m 59s  -> "23:59:59"
 *   2d 03:00:00  -> "2 days 03:00:00"
 *   24h          -> "1 day 00:00:00"
 */
fun Duration.toIntervalString(): String {
    val totalSeconds = inWholeSeconds
    val negative = totalSeconds < 0
    val absSeconds = abs(totalSeconds)

    val days    = absSeconds / 86400
    val hours   = (absSeconds % 86400) / 3600
    val minutes = (absSeconds % 3600) / 60
    val seconds = absSeconds % 60

    val time = "${hours.toString().padStart(2, '0')}:" +
            "${minutes.toString().padStart(2, '0')}:" +
            seconds.toString().padStart(2, '0')

    val core = if (days > 0) "$days ${if (days == 1L) "day" else "days"} $time" else time
    return if (negative) "-$core" else core
}
