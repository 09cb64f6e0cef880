/*
 * Shows an optional label above a row holding a date picker and a time picker, both bound to one
 * nullable Instant. Values are converted to and from local date-time in the system default time
 * zone. A date edit keeps the current time of day and sends back a new Instant. Time picker edits
 * are passed straight through. When showDate is false, the date field is blank and dimmed, and its
 * edits are ignored.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.theme.ThemeManager
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

@Composable
fun EdictaDateAndTimePicker(
    label: String,
    value: Instant?,
    onValueChange: (Instant?) -> Unit,
    modifier: Modifier = Modifier,
    showDate: Boolean = true
) {
    // The theme is read on each composition; its fieldTitle color is used only for the label.
    val theme = ThemeManager.getCurrentTheme()
    // The same zone converts the Instant for display and converts picked values back, so both
    // directions agree on the local date.
    val zone = TimeZone.currentSystemDefault()
    val currentDateTime = value?.toLocalDateTime(zone)
    // With showDate false this stays null, so the date picker shows nothing even when value holds
    // a date.
    val currentDate = if (showDate && currentDateTime != null) currentDateTime.date else null

    Column(modifier = modifier.fillMaxWidth()) {
        // An empty label skips both the Text and its 4dp spacer, so no gap is left above the row.
        if (label.isNotEmpty()) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                color = theme.fieldTitle
            )
            Spacer(modifier = Modifier.height(4.dp))
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // The callback is remembered with value and zone as keys, so it is rebuilt
                // whenever they change and always reads the latest time of day.
                EdictaDatePicker(
                    label = "",
                    date = currentDate,
                    onValueChange = remember(showDate, onValueChange, value, zone) {
                        { newDate: LocalDate? ->
                            if (showDate) {
                                // Clearing the date clears the whole value, including any time
                                // already chosen.
                                if (newDate == null) {
                                    onValueChange(null)
                                } else {
                                    // Keep the current time of day, or midnight if none is set
                                    val time = value?.toLocalDateTime(zone)?.time ?: LocalTime(0, 0)
                                    // Only hour and minute are carried over, so seconds and
                                    // smaller units are dropped. For example, 14:30:45 on a new
                                    // date becomes 14:30:00.
                                    onValueChange(
                                        LocalDateTime(
                                            newDate.year,
                                            newDate.month.number,
                                            newDate.day,
                                            time.hour,
                                            time.minute
                                        ).toInstant(zone)
                                    )
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(if (showDate) 1f else 0.4f)
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            // The time picker has a fixed 140dp width, and the weighted date box takes the rest of
            // the row.
            Box(modifier = Modifier.width(140.dp)) {
                // The time picker gets the full Instant. Its result goes to onValueChange
                // unchanged, even when showDate is false.
                EdictaTimePicker(
                    label = "",
                    value = value,
                    onValueChange = remember(onValueChange) {
                        { newInstant: Instant? ->
                            onValueChange(newInstant)
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
