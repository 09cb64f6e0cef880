package com.ixdeno.edictagui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Numeric input field with integrated controls for increment and decrement actions.
 *
 * This component renders a compact numeric editor that combines:
 * - An optional [label] displayed before the numeric input.
 * - A numeric display/editor showing the current [value].
 * - An optional measure displayed after the value (for example: kg, km, cal).
 * - Two integrated controls:
 *   - An increment button.
 *   - A decrement button.
 *
 * The value can be updated through:
 * - Pressing the integrated increase button.
 * - Pressing the integrated decrease button.
 * - Typing into the numeric field; non-digit characters are ignored and an empty input is treated as 0.
 *
 * When the value is updated:
 * - The resulting value is validated against optional boundaries.
 * - If boundaries are defined, the final value is clamped accordingly.
 * - The validated value is propagated to the caller through [onValueChange].
 *
 * The numeric display width is constrained by minimum and maximum values.
 *
 * This component is intended for use in:
 * - Forms requiring incremental numeric adjustments.
 * - Controlled numeric workflows such as ratings, users, repetitions, and metrics.
 *
 * @param label  Optional text displayed before the numeric value. If null or blank, no label is shown.
 * @param measure Optional unit text displayed after the value. If null or blank, no measure is shown.
 * @param value Current numeric value of the field.
 * @param onValueChange Callback used to notify the caller when the value changes.
 * @param min Optional minimum allowed value. If null, no lower limit is enforced.
 * @param max Optional maximum allowed value. If null, no upper limit is enforced.
 * @param step Optional step value. Default is 1.
 * @param fullWidth When true, the field occupies the full width of the parent. If false, it wraps its content.
 * @param modifier Optional external modifier.
 */
@Composable
fun EdictaNumberField(
    label: String? = null,
    measure: String? = null,
    value: Int,
    onValueChange: (Int) -> Unit,
    min: Int? = null,
    max: Int? = null,
    step: Int = 1,
    fullWidth: Boolean = true,
    modifier: Modifier = Modifier
) {
    // This theme supplies the label, field, border and cursor colours used below.
    val theme = ThemeManager.getCurrentTheme()

    // The fill-width modifier is chained after the caller's modifier, so the caller's size and
    // padding constraints apply first.
    Row(
        modifier = modifier
            .then(
                if (fullWidth) Modifier.fillMaxWidth()
                else Modifier
            ),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        //region Label
        if (!label.isNullOrBlank()) {
            Text(
                modifier = Modifier.wrapContentWidth(),
                text = label,
                color = theme.fieldTitle,
                style = MaterialTheme.typography.bodyMedium
            )

            // The weighted spacer pushes the controls to the trailing end of the row. It is added
            // only when a label is shown, so without a label the controls sit at the leading edge.
            Spacer(modifier = Modifier.weight(1f))
        }
        //endregion

        //region Increase action
        EdictaFloatingButton(
            icon = Icons.Outlined.Add,
            contentDescription = "action_increase",
            onClick = {
                increment(
                    onValueChange = onValueChange,
                    value = value,
                    step = step,
                    min = min,
                    max = max
                )
            },
            modifier = Modifier.size(44.dp)
        )
        //endregion

        //region Number
        Box(
            modifier = Modifier
                .widthIn(
                    min = 28.dp,
                    max = 44.dp
                )
                .height(44.dp)
                .background(
                    color = theme.fieldBackground,
                    shape = RoundedCornerShape(12.dp)
                )
                .border(
                    width = 1.dp,
                    color = theme.cardBorder,
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(horizontal = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            // Only digits survive the filter, so a minus sign is dropped and negative values
            // cannot be typed. For example, "-5" becomes 5 and "007" becomes 7. Empty input
            // becomes 0, and so does a digit string too long for an Int, because toIntOrNull
            // returns null for it. The text is always rebuilt from value, so it only changes if
            // the caller stores the reported value. The Box is 28–44 dp wide with 10 dp padding on
            // each side, which leaves 8–24 dp for the text.
            BasicTextField(
                value = value.toString(),
                onValueChange = { input ->
                    val digitsOnly = input.filter { it.isDigit() }
                    val newValue = digitsOnly.toIntOrNull() ?: 0
                    onValueChange(clamp(min, max, newValue))
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = LocalTextStyle.current.copy(
                    color = theme.fieldText,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                cursorBrush = SolidColor(theme.fieldText),
                singleLine = true
            )
        }
        //endregion

        //region Measure
        if (!measure.isNullOrBlank()) {
            // The measure sits between the number and the decrease button, not after the whole
            // control.
            Text(
                modifier = Modifier.wrapContentWidth(),
                text = measure,
                color = theme.fieldTitle,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        //endregion

        //region Decrease action
        EdictaFloatingButton(
            icon = Icons.Outlined.Remove,
            contentDescription = "action_decrease",
            onClick = {
                decrement(
                    onValueChange = onValueChange,
                    value = value,
                    step = step,
                    min = min,
                    max = max
                )
            },
            modifier = Modifier.size(44.dp)
        )
        //endregion
    }
}

/**
 * Restricts a numeric value according to optional minimum and maximum limits.
 *
 * @param min Lower boundary (inclusive).
 * @param max Upper boundary (inclusive).
 * @param value Numeric value to evaluate.
 * @return A value constrained within the defined limits.
 *
 * - If the value is below [min], it returns [min].
 * - If the value is above [max], it returns [max].
 * - If the value is within limits, it is returned unchanged.
 */
private fun clamp(min: Int?, max: Int?, value: Int): Int {
    // The min check runs before the max check, so when min exceeds max, a value below min returns
    // min.
    if (min != null && value < min) return min
    if (max != null && value > max) return max
    // A null bound imposes no limit on its side, so with both bounds null the value passes through
    // unchanged.
    return value
}

/**
 * Increases the value by one step, applies boundary validation and reports the result.
 *
 * @param onValueChange Callback receiving the updated value.
 * @param value Current value of the field.
 * @param step Increment amount.
 * @param min Optional minimum allowed value.
 * @param max Optional maximum allowed value.
 */
private fun increment(onValueChange: (Int) -> Unit, value: Int, step: Int, min: Int?, max: Int?) {
    // Int addition wraps on overflow before clamp runs. For example, Int.MAX_VALUE + 1 gives
    // Int.MIN_VALUE. A negative step moves the value down instead. For example, value 5, step 2
    // and max 6 give 7, which is clamped to 6.
    val newValue = value + step
    // The clamped value is reported even if it equals the current value. For example, pressing
    // increment at max reports max again.
    onValueChange(clamp(min, max, newValue))
}

/**
 * Decreases the value by one step, applies boundary validation and reports the result.
 *
 * @param onValueChange Callback receiving the updated value.
 * @param value Current value of the field.
 * @param step Decrement amount.
 * @param min Optional minimum allowed value.
 * @param max Optional maximum allowed value.
 */
private fun decrement(onValueChange: (Int) -> Unit, value: Int, step: Int, min: Int?, max: Int?) {
    // For example, value 1, step 2 and min 0 give -1, which is clamped to 0. Int subtraction wraps
    // on underflow before clamp runs.
    val newValue = value - step
    onValueChange(clamp(min, max, newValue))
}
