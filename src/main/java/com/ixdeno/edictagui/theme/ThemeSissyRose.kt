package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

// Secundario UI: un negro “no negro” (#121212).
private val EdictaDarkSecondary = Color(0xFF121212)

/**
 * THEME: Sissy Rose
 * - Base: rosa (edictaRose).
 * - Secondary UI: negro suave (#121212).
 * - Textos principales: blancos.
 */
private val ThemeSissyRose = EdictaThemeData(
    edictaRose,
    EdictaDarkSecondary,
    EdictaDarkSecondary.copy(alpha = 0.92f),
    edictaWhite,
    edictaWhite.copy(alpha = 0.8f),
    edictaWhite.copy(alpha = 0.6f),
    edictaBlack,
    edictaPink,
    edictaRose,
    edictaPink,
    edictaPink,
    edictaGrey,
    edictaRose,
    edictaWhite,
    edictaPink,
    edictaWhite,
    edictaPink,
    edictaPink,
    edictaPink,
    edictaWhite,
    edictaWhite.copy(alpha = 0.12f),
    edictaBlack.copy(alpha = 0.3f),
    edictaPink,
    edictaPink,
    edictaWhite,
    edictaGrey.copy(alpha = 0.5f),
    edictaWhite,
    edictaGrey.copy(alpha = 0.5f),
    edictaPink,
    edictaRed,
    edictaGold,
    edictaPink,
    Color.Transparent,
    edictaWhite,
    edictaPink,
    edictaPink,
    edictaPink,
    edictaGold,
    Color.Transparent,
    edictaPink,
    edictaWhite,
    edictaPink,
    edictaWhite,
    edictaPink.copy(alpha = 0.2f),
    edictaPink,
    edictaPink,
    edictaRose,
    edictaPink,
    edictaPink,
    edictaWhite,
    edictaGreen,
    edictaPink,
    edictaRed,
    edictaWhite,
    edictaPink,
    edictaPink,
    edictaWhite.copy(alpha = 0.2f),
    edictaPink
)

/**
 * Each call gives back the one shared value. Its arguments map to EdictaThemeData by position
 * only, and nearly all are Color, so the compiler cannot catch two swapped slots. Keep this list
 * aligned with the other theme files when a parameter is added or moved.
 */
fun getThemeSissyRose(): EdictaThemeData = ThemeSissyRose
