/*
 * Shows a radio group of repeat types and, below it, at most one extra control chosen by the
 * selected type string. All state is hoisted: the composable only reads its parameters and reports
 * edits through the callbacks, so the caller must store each new value and pass it back for the
 * screen to change.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.localization.T

/** Repetition controls section: repeat type plus the matching interval, weekdays or month day. */
@Composable
fun EdictaRepetitionPlan(
    repeatType: String,
    onRepeatTypeChange: (String) -> Unit,
    interval: Int,
    onIntervalChange: (Int) -> Unit,
    weekDays: List<Int>,
    onWeekDaysChange: (List<Int>) -> Unit,
    monthDay: Int,
    onMonthDayChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    EdictaGroup(T { section_repetition_plan }, modifier = modifier) {
        // The null first argument leaves the group without its own label, and each localized label
        // is paired with the fixed key that onRepeatTypeChange receives and that the checks below
        // compare against.
        EdictaRadioOption(
            null,
            listOf(
                T { value_repeat_none } to "none",
                T { value_repeat_daily } to "daily",
                T { value_repeat_weekly } to "weekly",
                T { value_repeat_monthly } to "monthly"
            ),
            repeatType,
            onRepeatTypeChange
        )

        // The three checks are mutually exclusive because repeatType holds one string, so "none"
        // or any unknown value shows no extra control, and each shown control gets 16dp of space
        // above and below.
        if (repeatType == "weekly") {
            Spacer(modifier = Modifier.height(16.dp))
            EdictaWeekdaySelector(
                weekdays = weekDays,
                onWeekdaysChange = onWeekDaysChange
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        if (repeatType == "daily") {
            Spacer(modifier = Modifier.height(16.dp))
            // Only the daily type edits interval, so under other types the caller's interval value
            // stays as it was but is hidden.
            EdictaNumberField(
                label = T { field_daily },
                value = interval,
                onValueChange = onIntervalChange,
                min = 1,
                max = 14
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        if (repeatType == "monthly") {
            Spacer(modifier = Modifier.height(16.dp))
            // The monthly type uses monthDay as a day of the month rather than interval.
            EdictaNumberField(
                label = T { field_monthly },
                value = monthDay,
                onValueChange = onMonthDayChange,
                min = 1,
                max = 31
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
