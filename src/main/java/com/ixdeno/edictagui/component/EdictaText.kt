package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * A versatile text component that displays a label with customizable size, color and width.
 *
 * This composable provides a **simple yet flexible** way to display text with various
 * customization options. It can be used for labels, headings,
 * or any text display needs in the application.
 * All parameters except the label are optional and have default values.
 *
 *
 *
 * ### Usage Example
 * ```kotlin
 * // Basic usage with defaults
 * EdictaText(
 *     label = "Welcome to the App"
 * )
 *
 * // Custom styled text
 * EdictaText(
 *     label = "Important Notice",
 *     size = 18,
 *     color = Color.Red,
 *     bottomPadding = 24
 * )
 *
 * // Full width text
 * EdictaText(
 *     label = "Section Title",
 *     fillMaxWidth = true,
 *     modifier = Modifier.padding(16.dp)
 * )
 * ```
 *
 * ### Customization Options
 * - **Size**: Override the default font size
 * - **Color**: Set a custom text color instead of theme default
 * - **Width**: Control whether text fills available width
 * - **Spacing**: Adjust bottom padding
 * - **Modifier**: Standard Compose modifier chain
 *
 * @param label The text content to display
 * @param modifier Standard Compose modifier for customization (width settings are appended to it)
 * @param color Custom text color (defaults to theme's fieldTitle color)
 * @param fillMaxWidth Whether text should fill the maximum available width
 * @param bottomPadding Bottom spacing in dp (default: 16dp)
 * @param size Override font size in sp (uses theme default if null)
 */
@Composable
fun EdictaText(
    label: String,
    modifier: Modifier = Modifier,
    color: Color? = null,
    fillMaxWidth: Boolean = true,
    bottomPadding: Int = 16,
    size: Int? = null
) {
    val currentTheme = ThemeManager.getCurrentTheme()

    // Appends fillMaxWidth after the caller's modifier, so the caller's own modifiers apply first.
    // The shadowing name keeps the parameter from being used below by mistake.
    val modifier = if (fillMaxWidth) modifier.fillMaxWidth() else modifier

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = bottomPadding.dp),
            color = color ?: currentTheme.fieldTitle,
            fontSize = size?.sp ?: MaterialTheme.typography.bodyMedium.fontSize,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
