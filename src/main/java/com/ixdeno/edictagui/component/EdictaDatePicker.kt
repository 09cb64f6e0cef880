/*
 * A date field that shows a caller-owned LocalDate as read-only, locale-formatted text and opens a
 * Material 3 date picker dialog when tapped. The date lives with the caller. The picker's initial
 * selection is built from it, and confirming the dialog passes the chosen day, or null, back
 * through onValueChange. The dialog's open flag is the only local state. Both conversion helpers
 * use UTC midnight, so a day keeps the same date whatever the device time zone.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.ixdeno.edictagui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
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
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime

/**
 * The field does not update itself after a pick: the new text appears only when the caller passes
 * the returned date back in. localeLanguage affects only the text format, not the picker dialog.
 */
@Composable
fun EdictaDatePicker(
    label: String,
    date: LocalDate?,
    onValueChange: (LocalDate?) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    localeLanguage: String = "de",
) {
    val theme = ThemeManager.getCurrentTheme()

    // The field click and the calendar icon set this to true; confirm, cancel and outside
    // dismissal set it back to false.
    var showDialog by remember { mutableStateOf(false) }

    // The picker state is recreated whenever the bound date changes
    val pickerState = key(date) {
        // Without the key, rememberDatePickerState would keep its first initial selection and
        // ignore later dates passed in by the caller.
        rememberDatePickerState(
            initialSelectedDateMillis = date?.let(::localDateToEpochMillisUtc),
        )
    }

    // A null date becomes the empty string, and that empty text is what lets the placeholder show.
    val formattedDate = date?.let { formatLocalDate(it, localeLanguage) }.orEmpty()

    val fieldShape = RoundedCornerShape(12.dp)

    val textStyle = MaterialTheme.typography.bodyMedium.copy(
        textAlign = TextAlign.End
    )

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        if (label.isNotBlank()) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                color = theme.fieldTitle,
                modifier = Modifier.padding(bottom = 4.dp),
            )
        }

        // The field is disabled so it takes no keyboard focus or edits. The disabled colours below
        // use the same theme values as the enabled ones, so it still looks like a normal field.
        // Edits come only from the dialog, so its own onValueChange ignores input.
        TextField(
            value = formattedDate,
            onValueChange = { /* readonly */ },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clickable { showDialog = true },
            enabled = false,
            readOnly = true,
            textStyle = textStyle,
            placeholder = {
                if (placeholder.isNotBlank() && formattedDate.isBlank()) {
                    // Shown only when a placeholder is given and no date is set.
                    Text(
                        text = placeholder,
                        color = theme.fieldText.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            },
            trailingIcon = {
                IconButton(
                    onClick = { showDialog = true }
                ) {
                    Icon(
                        imageVector = Icons.Outlined.CalendarMonth,
                        contentDescription = null,
                        tint = theme.radioTint,
                    )
                }
            },
            visualTransformation = VisualTransformation.None,
            singleLine = true,
            shape = fieldShape,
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
                errorIndicatorColor = Color.Transparent,
            ),
        )
    }

    if (showDialog) {
        // Composed only while showDialog is true.
        DatePickerDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val selectedMillis = pickerState.selectedDateMillis
                        val selectedDate = selectedMillis?.let(::epochMillisToLocalDate)
                        onValueChange(selectedDate)
                        showDialog = false
                    }
                ) {
                    // On confirm, a null selectedDateMillis (no day selected) is sent as
                    // onValueChange(null), so confirming with no selection clears the date.
                    Text(
                        text = T { action_ok },
                        color = theme.datePickerTint
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDialog = false }
                ) {
                    Text(
                        text = T { action_cancel },
                        color = theme.datePickerTint
                    )
                }
            },
        ) {
            DatePicker(
                state = pickerState,
                colors = DatePickerDefaults.colors(
                    selectedDayContainerColor = theme.datePickerTint,
                    selectedDayContentColor = theme.radioTint,
                    todayDateBorderColor = theme.datePickerTint,
                    todayContentColor = theme.datePickerTint,
                    navigationContentColor = theme.datePickerTint,
                ),
            )
        }
    }
}

/**
 * The month and day are padded to two digits and the year to four, so year 987 becomes "0987". For
 * 2024-03-05, "de" or "DE" gives "05.03.2024", "fr" gives "05/03/2024" and "en" gives
 * "03/05/2024". Any other code falls back to ISO order, "2024-03-05".
 */
private fun formatLocalDate(
    date: LocalDate,
    localeLanguage: String,
): String {
    val year = date.year.toString().padStart(4, '0')
    val month = date.month.number.toString().padStart(2, '0')
    val day = date.day.toString().padStart(2, '0')

    return when (localeLanguage.lowercase()) {
        "de" -> "$day.$month.$year"
        "fr" -> "$day/$month/$year"
        "en" -> "$month/$day/$year"
        else -> "$year-$month-$day"
    }
}

// The date picker reports the selected day as midnight UTC
@OptIn(ExperimentalTime::class)
private fun epochMillisToLocalDate(epochMillis: Long): LocalDate {
    // This must match the zone used in localDateToEpochMillisUtc. With a local zone west of UTC,
    // 1709596800000 (2024-03-05T00:00Z) would read as the evening of 2024-03-04.
    val zone = TimeZone.UTC
    return Instant
        .fromEpochMilliseconds(epochMillis)
        .toLocalDateTime(zone)
        .date
}

/**
 * The inverse of epochMillisToLocalDate: 2024-03-05 gives 1709596800000, midnight UTC at the start
 * of that day, which is the form the picker expects for its initial selection.
 */
private fun localDateToEpochMillisUtc(date: LocalDate): Long {
    return date.atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
}
