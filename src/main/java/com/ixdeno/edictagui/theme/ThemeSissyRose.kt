/*
 * Defines the rose theme as one file-private EdictaThemeData whose colors are passed by position,
 * so inserting or reordering an argument shifts the role of every later entry. It mixes the rose
 * base with the near-black secondary declared above and its 0.92-alpha copy. It adds pink accents,
 * white at full, 0.8 and 0.6 alpha, and gold, green, red and grey entries. The palette is built
 * once when the file loads.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

// Secundario UI: un negro “no negro” (#121212).
private val EdictaDarkSecondary = Color(0xFF121212)

/**
 * THEME: Sissy Rose
 * - Base: rosa (EdictaRose).
 * - Secondary UI: negro suave (#121212).
 * - Textos principales: blancos.
 */
private val ThemeSissyRose = EdictaThemeData(
    EdictaRose,
    EdictaDarkSecondary,
    EdictaDarkSecondary.copy(alpha = 0.92f),
    EdictaWhite,
    EdictaWhite.copy(alpha = 0.8f),
    EdictaWhite.copy(alpha = 0.6f),
    EdictaBlack,
    EdictaPink,
    EdictaRose,
    EdictaPink,
    EdictaPink,
    EdictaGrey,
    EdictaRose,
    EdictaWhite,
    EdictaPink,
    EdictaWhite,
    EdictaPink,
    EdictaPink,
    EdictaPink,
    EdictaWhite,
    EdictaWhite.copy(alpha = 0.12f),
    EdictaBlack.copy(alpha = 0.3f),
    EdictaPink,
    EdictaPink,
    EdictaWhite,
    EdictaGrey.copy(alpha = 0.5f),
    EdictaWhite,
    EdictaGrey.copy(alpha = 0.5f),
    EdictaPink,
    EdictaRed,
    EdictaGold,
    EdictaPink,
    Color.Transparent,
    EdictaWhite,
    EdictaPink,
    EdictaPink,
    EdictaPink,
    EdictaGold,
    Color.Transparent,
    EdictaPink,
    EdictaWhite,
    EdictaPink,
    EdictaWhite,
    EdictaPink.copy(alpha = 0.2f),
    EdictaPink,
    EdictaPink,
    EdictaRose,
    EdictaPink,
    EdictaPink,
    EdictaWhite,
    EdictaGreen,
    EdictaPink,
    EdictaRed,
    EdictaWhite,
    EdictaPink,
    EdictaPink,
    EdictaWhite.copy(alpha = 0.2f),
    EdictaPink
)

/**
 * Returns that one prebuilt instance on every call.
 */
fun getThemeSissyRose(): EdictaThemeData = ThemeSissyRose
