/*
 * Wraps content in a MaterialTheme built from whatever ThemeManager reports as the current theme,
 * mapping its button, background, card, text and status colors onto Material color roles and
 * adding the Edicta typography.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun EdictaTheme(content: @Composable () -> Unit) {
    val theme = ThemeManager.getCurrentTheme()

    // The scheme is always built with lightColorScheme, so any role not set here keeps its light
    // default whatever the theme looks like.
    val colorScheme = lightColorScheme(
        primary = theme.buttonPrimaryBackground,
        onPrimary = theme.buttonPrimaryText,
        secondary = theme.backgroundSecondary,
        onSecondary = theme.textSecondary,
        background = theme.backgroundPrimary,
        onBackground = theme.textPrimary,
        surface = theme.cardBackground,
        onSurface = theme.cardText,
        error = theme.statusError,
        onError = theme.textInverted,
    )

    MaterialTheme(
        colorScheme = colorScheme,
        typography = getEdictaTypography(),
        content = content
    )
}
