/*
 * Shows a caption over a Material3 text field that cannot be edited, with all colours taken from
 * the current theme. The field ignores input and is read-only, so it always shows the value
 * argument. The multiLine flag sets the height, the line limit and singleLine together.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun EdictaReadOnlyField(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    multiLine: Boolean = false
) {

    // Every colour below comes from this one theme object read during composition.
    val currentTheme = ThemeManager.getCurrentTheme()

    // The caller's modifier is applied first and fillMaxWidth is added after it, so a width the
    // caller sets still limits the column.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = currentTheme.fieldTitle,
            modifier = Modifier.padding(bottom = 4.dp)
        )

        // The field stays enabled while read-only, so it can still take focus and its text can be
        // selected. Bottom padding applied after height sits inside the fixed height: 70dp minus
        // 16dp leaves a 54dp box, and 240dp leaves 224dp. Every state uses the same text and
        // background colours and a transparent indicator, so focus does not change the look.
        TextField(
            value = value,
            onValueChange = {},
            enabled = true,
            readOnly = true,
            modifier = Modifier
                .fillMaxWidth()
                .height(if (multiLine) 240.dp else 70.dp)
                .padding(bottom = 16.dp),
            shape = RoundedCornerShape(12.dp),
            visualTransformation = VisualTransformation.None,
            singleLine = !multiLine,
            maxLines = if (multiLine) 8 else 1,

            colors = TextFieldDefaults.colors(
                // texto en todos los estados
                focusedTextColor = currentTheme.textTitle,
                unfocusedTextColor = currentTheme.textTitle,
                disabledTextColor = currentTheme.textTitle,
                errorTextColor = currentTheme.textTitle,

                // fondos
                focusedContainerColor = currentTheme.buttonSecondaryBackground,
                unfocusedContainerColor = currentTheme.buttonSecondaryBackground,
                disabledContainerColor = currentTheme.buttonSecondaryBackground,
                errorContainerColor = currentTheme.buttonSecondaryBackground,

                // cursor
                cursorColor = currentTheme.textPrimary,

                // quitar indicadores
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent
            )
        )
    }
}
