/*
 * Renders a schedule editor where the user picks one of three modes: start immediately, start at a
 * single point in time, or start within a time frame. Every change goes back through the caller's
 * callbacks. The selected mode is held in local state, but it is recomputed from the incoming
 * start and end instants whenever they change, so the caller's values decide which mode is shown.
 * Picking a mode clears or seeds those instants, and the new values then feed back into the effect
 * that sets the mode. Extra fields (time pickers, repetitions, random start, visibility before
 * start) appear only for the modes that use them.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.localization.T
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

@Composable
fun EdictaSchedulePlan(
    startAtValue: Instant?,
    onStartAtChange: (Instant?) -> Unit,
    startEndValue: Instant?,
    onStartEndChange: (Instant?) -> Unit,
    repetitions: Int,
    onRepetitionsChange: (Int) -> Unit,
    startRandom: Boolean,
    onStartRandomChange: (Boolean) -> Unit,
    visibility: String,
    onVisibilityChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    showDays: Boolean = true
) {
    // Mode key shared by the radio options and the conditional sections below. It must match their
    // exact spelling, "immediatly" included. It starts as "immediatly" until the effect first
    // runs.
    var valueTimeFrame by remember { mutableStateOf("immediatly") }

    // Derive the selected schedule mode from the values passed in
    LaunchedEffect(startAtValue, startEndValue) {
        // A non-null end wins over the start. For example, start set with end null gives "single",
        // both set give "timeframe", and both null give "immediatly". The effect only reruns when
        // one of the two instants changes.
        valueTimeFrame = when {
            startEndValue != null -> "timeframe"
            startAtValue != null -> "single"
            else -> "immediatly"
        }
    }

    EdictaGroup(T {section_schedule_plan }, modifier = modifier) {
        EdictaRadioOption(
            null,
            options = listOf(
                T { section_time_immediatly } to "immediatly",
                T { section_time_single } to "single",
                T { section_time_timeframe } to "timeframe"
            ),
            value = valueTimeFrame,
            onValueChange = {
                valueTimeFrame = it
                when (it) {
                    "immediatly" -> {
                        // Clearing both instants makes the effect resolve back to "immediatly".
                        // Visibility is forced to "visible" because its selector is hidden in this
                        // mode.
                        onStartAtChange(null)
                        onStartEndChange(null)
                        onVisibilityChange("visible")
                    }
                    "timeframe" -> {
                        val now = Clock.System.now()
                        val zone = TimeZone.currentSystemDefault()
                        val local = now.toLocalDateTime(zone)
                        // Truncates rather than rounds up: minutes and seconds are dropped. For
                        // example, 14:37 local time becomes 14:00, and the callbacks below then
                        // receive 15:00.
                        val roundedUp = LocalDateTime(local.date, LocalTime(local.hour, 0))
                        val hour = roundedUp.toInstant(zone)

                        // Start and end are seeded with the same instant. The non-null end is what
                        // keeps the effect on "timeframe".
                        onStartAtChange(hour.plus(1.hours))
                        onStartEndChange(hour.plus(1.hours))
                    }
                    "single" -> {
                        val now = Clock.System.now()
                        val zone = TimeZone.currentSystemDefault()
                        val local = now.toLocalDateTime(zone)
                        val roundedUp = LocalDateTime(local.date, LocalTime(local.hour, 0))
                        val hour = roundedUp.toInstant(zone)

                        onStartAtChange(hour.plus(1.hours))
                        // Clearing the end makes the effect settle on "single" even if a time
                        // frame was set before.
                        onStartEndChange(null)
                    }
                }
            }
        )
        if(valueTimeFrame == "single"){
            Spacer(Modifier.height(16.dp))
            // With showDays false, only a time picker is offered, placed alone in a full-width row
            // and stretched by its weight.
            if(showDays){
                EdictaDateAndTimePicker(
                    "",
                    value = startAtValue,
                    onValueChange = onStartAtChange,
                )
            }else{
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    EdictaTimePicker(
                        label = T {field_point_in_time },
                        value = startAtValue,
                        onValueChange = onStartAtChange,
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            Spacer(Modifier.height(16.dp))
        }
        if(valueTimeFrame == "timeframe"){
            Spacer(Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both pickers share the row equally through their weights. They edit start and
                // end independently of each other.
                EdictaTimePicker(
                    label = T {field_start_at },
                    value = startAtValue,
                    onValueChange = onStartAtChange,
                    modifier = Modifier.weight(1f)
                )

                EdictaTimePicker(
                    label = T {field_start_end },
                    value = startEndValue,
                    onValueChange = onStartEndChange,
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(Modifier.height(16.dp))

            // Repetitions and the random start toggle apply only to the time frame mode. Their
            // values pass straight through to the caller.
            EdictaNumberField(T {field_repetions }, value = repetitions, onValueChange = onRepetitionsChange)

            Spacer(Modifier.height(16.dp))

            EdictaToggle(T {field_set_randomly }, startRandom, onStartRandomChange)

            Spacer(Modifier.height(16.dp))
        }
        // The visibility-before-start choice is offered for both scheduled modes. In immediate
        // mode it stays at the "visible" value set when that mode was picked.
        if(valueTimeFrame != "immediatly"){
            EdictaRadioOption(
                T { field_visibility_until_start },
                listOf(
                    T { value_visibility_until_start_invisible } to "invisible",
                    T { value_visibility_until_start_hint } to "hint",
                    T { value_visibility_until_start_visible } to "visible"
                ),
                visibility,
                onVisibilityChange
            )
        }
    }
}
