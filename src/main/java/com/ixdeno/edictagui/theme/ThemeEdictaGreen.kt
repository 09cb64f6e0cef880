/*
 * Builds the Edicta Green color set once as a top-level value. Colors are passed to
 * EdictaThemeData by position, so each argument's meaning depends only on its place in that
 * constructor. Inserting or dropping one entry shifts every later color onto the wrong field.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

/**
 * The run block keeps the local secondary shade out of package scope.
 */
val ThemeEdictaGreen = run {
    // A near-black shade used at full strength for the second argument and at 0.92 alpha for the
    // third.
    val secondary = Color(0xFF121212)
    // Colors in EdictaThemeData constructor order
    EdictaThemeData(
        EdictaGreen,
        secondary,
        secondary.copy(alpha = 0.92f),
        EdictaWhite,
        EdictaWhite.copy(alpha = 0.8f),
        EdictaWhite.copy(alpha = 0.6f),
        EdictaBlack,
        EdictaGold,
        EdictaGreen,
        EdictaGold,
        EdictaGold,
        EdictaGold,
        EdictaGreen,
        EdictaGold,
        EdictaWhite,
        EdictaWhite,
        EdictaGold,
        EdictaGreen,
        EdictaGreen.copy(alpha = 0.7f),
        EdictaGreen,
        EdictaWhite.copy(alpha = 0.12f),
        EdictaBlack.copy(alpha = 0.3f),
        EdictaGold,
        EdictaGold,
        EdictaGreen,
        EdictaGrey.copy(alpha = 0.5f),
        EdictaGold,
        EdictaGrey.copy(alpha = 0.5f),
        EdictaGreen,
        EdictaRed,
        EdictaGold,
        EdictaGold,
        Color.Transparent,
        EdictaBlack,
        EdictaWhite,
        EdictaGold,
        EdictaGold,
        EdictaGold,
        Color.Transparent,
        EdictaGold,
        EdictaWhite,
        EdictaGold,
        EdictaWhite,
        EdictaGreen.copy(alpha = 0.2f),
        EdictaGold,
        EdictaGreen,
        EdictaGreen.copy(alpha = 0.5f),
        EdictaGreen,
        EdictaGold,
        EdictaBlack,
        EdictaGreen,
        Color(0xFFFFA500),
        EdictaRed,
        EdictaBlue,
        EdictaGold,
        EdictaGold,
        EdictaWhite.copy(alpha = 0.2f),
        EdictaGreen,
    )
}
