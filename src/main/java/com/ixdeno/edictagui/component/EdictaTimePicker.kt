/*
 * Shows a labeled, read-only time field that opens a Material 3 time picker dialog and reports the
 * chosen time as an Instant. The incoming Instant is converted to a local time in the system
 * default zone, and that local time sets both the field text and the picker's starting hour and
 * minute. One remembered showPicker flag opens the dialog and hides it again. A press release on
 * the field, a click on it or a tap on the clock icon sets the flag. Confirming joins the picked
 * time to a date and hands the result to onValueChange. formatLocalTime produces the text shown in
 * the field.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.ixdeno.edictagui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * The caller owns the value: the field text comes only from value, so a confirmed time appears
 * only after the caller passes the new Instant back in.
 */
@OptIn(ExperimentalTime::class)
@Composable
fun EdictaTimePicker(
    label: String,
    value: Instant?,
    onValueChange: (Instant) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    localeLanguage: String = "de",
    is24Hour: Boolean = true
) {
    val theme = ThemeManager.getCurrentTheme()

    // The dialog is composed only while this flag is true, and all three openers and all three
    // closers share it.
    var showPicker by remember { mutableStateOf(false) }

    val fieldInteractionSource = remember { MutableInteractionSource() }
    // The effect is keyed on a remembered source, so one collector runs for as long as the field
    // stays composed. Each press that ends in a release opens the dialog, even when the read-only
    // field takes the touch itself.
    LaunchedEffect(fieldInteractionSource) {
        fieldInteractionSource.interactions.collect { if (it is PressInteraction.Release) showPicker = true }
    }

    // Extract the time from the Instant or start at midnight
    val currentTime = value?.toLocalDateTime(TimeZone.currentSystemDefault())?.time

    // The state is recreated from the incoming time whenever that time changes, and a null value
    // starts the picker at 00:00.
    val timePickerState = key(currentTime) {
        // Picker state sits outside the dialog and is recreated only when currentTime changes.
        // Dial moves that are cancelled therefore stay in place for the next opening. A change to
        // is24Hour alone keeps the existing state.
        rememberTimePickerState(
            initialHour = currentTime?.hour ?: 0,
            initialMinute = currentTime?.minute ?: 0,
            is24Hour = is24Hour
        )
    }

    // A null value gives an empty string, which is what lets the placeholder show. For example,
    // 14:05 with the default "de" gives "14:05".
    val displayValue = currentTime?.let { formatLocalTime(it, localeLanguage, is24Hour) } ?: ""

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = theme.fieldTitle,
            modifier = Modifier.padding(end = 12.dp)
        )

        // The weighted spacer takes up the free width, which pushes the fixed 120 dp field to the
        // end of the row.
        Spacer(Modifier.weight(1f))

        // Typing is ignored because the field is read-only and its change callback does nothing.
        // Edits happen only through the dialog.
        TextField(
            value = displayValue,
            onValueChange = {},
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyMedium.copy(textAlign = TextAlign.End),
            modifier = Modifier
                .width(120.dp)
                .height(56.dp)
                .clickable { showPicker = true },
            colors = TextFieldDefaults.colors(
                focusedTextColor = theme.fieldText,
                unfocusedTextColor = theme.fieldText,
                disabledTextColor = theme.fieldText,
                errorTextColor = theme.fieldText,
                focusedContainerColor = theme.fieldBackground,
                unfocusedContainerColor = theme.fieldBackground,
                disabledContainerColor = theme.fieldBackground,
                errorContainerColor = theme.fieldBackground,
                cursorColor = theme.fieldText,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent
            ),
            shape = RoundedCornerShape(12.dp),
            placeholder = {
                if (placeholder.isNotBlank() && displayValue.isBlank()) {
                    // The placeholder shows only when it is non-blank and no time is set.
                    Text(
                        text = placeholder,
                        style = MaterialTheme.typography.bodyMedium,
                        color = theme.fieldText.copy(alpha = 0.55f)
                    )
                }
            },
            trailingIcon = {
                IconButton(onClick = { showPicker = true }) {
                    Icon(
                        Icons.Outlined.Schedule,
                        contentDescription = null,
                        tint = theme.radioTint
                    )
                }
            },
            visualTransformation = VisualTransformation.None,
            interactionSource = fieldInteractionSource,
            singleLine = true,
        )
    }

    if (showPicker) {
        // Confirming builds the new Instant from the incoming value's date (today's when there is
        // none) in the system time zone plus the picked hour and minute. Only OK calls
        // onValueChange; cancel and outside dismissal leave the value as it was.
        AlertDialog(
            onDismissRequest = { showPicker = false },
            text = {
                TimePicker(state = timePickerState)
            },
            confirmButton = {
                TextButton(onClick = {
                    // Bridge back to Instant: Use the value's date, else today's, + selected time
                    val day = value?.toLocalDateTime(TimeZone.currentSystemDefault())?.date ?: Clock.System.now()
                        .toLocalDateTime(TimeZone.currentSystemDefault()).date

                    val newInstant = LocalDateTime(
                        date = day,
                        time = LocalTime(timePickerState.hour, timePickerState.minute)
                    ).toInstant(TimeZone.currentSystemDefault())

                    onValueChange(newInstant)
                    showPicker = false
                }) {
                    Text(T { action_ok }, color = theme.datePickerTint)
                }
            },
            dismissButton = {
                TextButton(onClick = { showPicker = false }) {
                    Text(T { action_cancel }, color = theme.datePickerTint)
                }
            }
        )
    }
}

/**
 * Formats a LocalTime based on the provided locale language and 24-hour preference.
 */
private fun formatLocalTime(time: LocalTime, language: String, is24Hour: Boolean): String {
    // Only the hour changes between the two formats. The minute is always zero-padded, so 5
    // becomes "05".
    val h = time.hour
    val m = time.minute.toString().padStart(2, '0')

    // The 12-hour form is used only when is24Hour is false and the language is "en", with any
    // casing. Every other case pads the hour to two digits, so 9:05 gives "09:05". With is24Hour
    // false and "de", the field still shows 24-hour text.
    return if (is24Hour || language.lowercase() != "en") {
        // Default to 24h for every other language
        "${h.toString().padStart(2, '0')}:$m"
    } else {
        // English: use 12h format with AM/PM
        val period = if (h < 12) "AM" else "PM"
        // Hour 0 maps to "12 AM" and hour 12 maps to "12 PM". For example, 13:07 gives h12 = 1 and
        // the text "1:07 PM". The hour is not padded in this form.
        val h12 = h % 12
        val hourDisplay = if (h12 == 0) 12 else h12
        "$hourDisplay:$m $period"
    }
}
