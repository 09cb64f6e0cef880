/*
 * Shows an instant as German relative text such as "vor 3 Minuten", with the absolute date and
 * time as its accessibility description. A remembered clock state, advanced by a coroutine loop,
 * drives recomposition. formatRelativeInstant picks a unit band and delegates wording to
 * buildRelativeText. At a week or more it falls back to formatAbsoluteInstant.
 */
package com.ixdeno.edictagui.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.delay
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant

/**
 * Compose-Wrapper fuer die pure Time-Formatting Logik.
 *
 * * Der Text wird jede Sekunde aktualisiert.
 */
@Composable
fun EdictaTimeLabel(
    date: Instant,
    color: Color,
    prefix: String? = null,
    modifier: Modifier = Modifier
) {
    // Remembered so the ticking value survives recomposition; each write recomposes every reader.
    val now = remember { mutableStateOf(Clock.System.now()) }

    // Keyed on Unit, so the loop starts once and is cancelled when the label leaves composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000)
            now.value = Clock.System.now()
        }
    }

    // Keyed on now.value, so this recomputes on every tick.
    val relativeText = remember(date, now.value) {
        formatRelativeInstant(target = date, now = now.value)
    }

    val annotatedText = remember(prefix, relativeText) {
        if (prefix.isNullOrBlank()) relativeText else "$prefix $relativeText"
    }

    // Keyed only on date, since the absolute form does not change with the clock.
    val absoluteText = remember(date) {
        formatAbsoluteInstant(date)
    }

    Text(
        text = annotatedText,
        modifier = modifier.semantics(mergeDescendants = false) {
            contentDescription = absoluteText
        },
        style = MaterialTheme.typography.labelSmall,
        color = color
    )
}

private fun formatRelativeInstant(target: Instant, now: Instant): String {
    val diff = target - now
    // A positive difference means the target lies ahead of now and gets "in"; otherwise "vor".
    val isFuture = diff.isPositive()
    val duration = diff.absoluteValue

    // Under 5 seconds in either direction, no direction is shown.
    if (duration < 5.seconds) return "jetzt"
    if (duration < 60.seconds) {
        // The inWhole values truncate: 119 minutes gives 1 hour, so "vor 1 Stunde".
        val seconds = duration.inWholeSeconds
        return buildRelativeText(seconds, "Sekunde", "Sekunden", isFuture)
    }
    if (duration < 60.minutes) {
        val minutes = duration.inWholeMinutes
        return buildRelativeText(minutes, "Minute", "Minuten", isFuture)
    }
    if (duration < 24.hours) {
        val hours = duration.inWholeHours
        return buildRelativeText(hours, "Stunde", "Stunden", isFuture)
    }
    if (duration < 7.days) {
        val days = duration.inWholeDays
        return buildRelativeText(days, "Tag", "Tage", isFuture)
    }

    // Seven days or more gives the absolute form.
    return formatAbsoluteInstant(target)
}

private fun buildRelativeText(value: Long, singular: String, plural: String, future: Boolean): String {
    // Only exactly 1 takes the singular.
    val unit = if (value == 1L) singular else plural
    return if (future) "in $value $unit" else "vor $value $unit"
}

private fun formatAbsoluteInstant(instant: Instant): String {
    // Uses the system default zone; day, month, hour and minute are zero-padded to two digits,
    // year unpadded.
    val ldt = instant.toLocalDateTime(TimeZone.currentSystemDefault())
    return buildString {
        append(ldt.date.day.toString().padStart(2, '0'))
        append('.')
        append(ldt.date.month.number.toString().padStart(2, '0'))
        append('.')
        append(ldt.date.year)
        append(' ')
        append(ldt.hour.toString().padStart(2, '0'))
        append(':')
        append(ldt.minute.toString().padStart(2, '0'))
    }
}
