/*
 * Draws a themed text input with an optional caption above it, styled from the fields of the
 * object returned by ThemeManager.getCurrentTheme(). The caller owns the text: it passes value and
 * must write back what onValueChange delivers, or typing shows no change. The isSecure flag masks
 * input behind a tap-to-reveal toggle held in local state, and multiLine switches between a 48dp
 * single line and a 150dp box of up to five lines.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.theme.ThemeManager

/**
 * When isSecure is true the keyboardType argument is ignored and the password keyboard is
 * requested instead.
 */
@Composable
fun EdictaTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    isSecure: Boolean = false,
    multiLine: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    textAlign: TextAlign = TextAlign.Start,
    modifier: Modifier = Modifier
) {
    // Read on every recomposition; every text, container and cursor colour below comes from this
    // object.
    val currentTheme = ThemeManager.getCurrentTheme()
    // remember keeps the reveal toggle across recompositions, starting masked, and it resets to
    // false if this field leaves the composition.
    var passwordVisible by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // An empty label skips the caption entirely, so its 4dp bottom gap is dropped too.
        if (label.isNotEmpty()) {
            Text(
                text = label,
                color = currentTheme.fieldTitle,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(bottom = 4.dp)
            )
        }

        // All four indicator colours are transparent, so the field shows no underline and only the
        // rounded container marks its edges. For example, multiLine = true gives singleLine false,
        // maxLines 5 and height 150dp; false gives 1 line at 48dp.
        TextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = !multiLine,
            maxLines = if (multiLine) 5 else 1,
            textStyle = TextStyle(
                textAlign = textAlign,
            ),
            visualTransformation = if (isSecure && !passwordVisible)
                PasswordVisualTransformation()
            else
                VisualTransformation.None,
            keyboardOptions = if (isSecure)
                KeyboardOptions(keyboardType = KeyboardType.Password)
            else
                KeyboardOptions(keyboardType = keyboardType),
            trailingIcon = {
                if (isSecure) {
                    // Flipping the flag recomposes the field, which swaps visualTransformation to
                    // None (text shown) or back to the password mask, and swaps the icon.
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        // The open-eye icon appears while text is visible and the crossed-out one
                        // while it is masked, tinted with the theme's radioTint.
                        Icon(
                            imageVector = if (passwordVisible)
                                Icons.Outlined.Visibility
                            else
                                Icons.Outlined.VisibilityOff,
                            contentDescription = null,
                            tint = currentTheme.radioTint
                        )
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(if (multiLine) 150.dp else 48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedTextColor = currentTheme.fieldText,
                unfocusedTextColor = currentTheme.fieldText,
                disabledTextColor = currentTheme.fieldText,
                errorTextColor = currentTheme.fieldText,

                focusedContainerColor = currentTheme.fieldBackground,
                unfocusedContainerColor = currentTheme.fieldBackground,
                disabledContainerColor = currentTheme.fieldBackground,
                errorContainerColor = currentTheme.fieldBackground,

                cursorColor = currentTheme.fieldText,

                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent
            )
        )
    }
}
