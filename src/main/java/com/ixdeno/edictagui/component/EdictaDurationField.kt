/*
 * Shows a labelled pair of number fields, one for hours and one for minutes, that edit a nullable
 * Duration. The incoming value is split into whole hours and leftover minutes. Each field's change
 * is joined with the other part into a new Duration and passed to onValueChange. A null value is
 * reported back as null as long as the edit keeps the total at zero, so an unset duration stays
 * unset.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.util.toIntervalString
import com.ixdeno.edictagui.theme.ThemeManager
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * A labelled group for selecting a duration (Hours and Minutes).
 */
@Composable
fun EdictaDurationField(
    label: String,
    value: Duration?,
    onValueChange: (Duration?) -> Unit,
    modifier: Modifier = Modifier
) {
    // This runs on every recomposition, so each redraw logs the current value to standard output.
    if (value == null) {
        println("###### EdictaDurationField.Duration: value is NULL!!!")
    } else {
        println("###### EdictaDurationField.Duration: ${value.toIntervalString()}")
    }

    // The theme is read on each composition and used only to colour the label.
    val theme = ThemeManager.getCurrentTheme()
    // Extract components for the internal logic
    val totalMinutes = (value ?: Duration.ZERO).inWholeMinutes
    // Sub-minute parts are dropped by inWholeMinutes; e.g. 2h15m30s gives 135 minutes, so hours is
    // 2 and minutes is 15.
    val hours = (totalMinutes / 60).toInt()
    val minutes = (totalMinutes % 60).toInt()
    // A null value stays null while the picked duration is zero
    val isActuallyNull = value == null

    Column(modifier = modifier) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = theme.fieldTitle,
            modifier = Modifier.padding(bottom = 4.dp)
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Hours Field
            EdictaNumberField(
                null,
                measure = "h",
                value = hours,
                onValueChange = { newHours ->
                    val newDuration = newHours.toDuration(DurationUnit.HOURS) + minutes.toDuration(DurationUnit.MINUTES)

                    if(isActuallyNull && newDuration == Duration.ZERO) {
                        // This keeps an unset duration unset when the user picks 0 while minutes
                        // is also 0. Once the value is non-null, a zero total is sent as
                        // Duration.ZERO.
                        onValueChange(null)
                    } else {
                        onValueChange(newDuration)
                    }
                },
                min = 0,
                max = 23,
                fullWidth = false
            )

            // Minutes Field
            EdictaNumberField(
                null,
                measure = "m",
                value = minutes,
                onValueChange = { newMinutes ->
                    val newDuration = hours.toDuration(DurationUnit.HOURS) + newMinutes.toDuration(DurationUnit.MINUTES)

                    if(isActuallyNull && newDuration == Duration.ZERO) {
                        // The same rule applies as in the hours field, using the hours captured in
                        // this composition; e.g. hours 1 with new minutes 20 sends 1h20m.
                        onValueChange(null)
                    } else {
                        onValueChange(newDuration)
                    }},
                min = 0,
                max = 55,
                step = 5,
                fullWidth = false
            )
        }
    }
}
