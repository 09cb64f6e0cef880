/*
 * Builds the Golden Black color set once as a top-level value, passing colors to EdictaThemeData
 * by position. It matches the Edicta Green list entry for entry except that most green slots
 * become black. A few slots stay green, including the one before EdictaRed and the final entry.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

/**
 * The arguments must stay in EdictaThemeData constructor order, because a shift silently moves
 * colors onto other fields.
 */
val ThemeGoldenBlack = run {
    // The same near-black as Edicta Green, used fully opaque and again at 0.92 alpha.
    val secondary = Color(0xFF121212)
    // Colors in EdictaThemeData constructor order
    EdictaThemeData(
        EdictaBlack,
        secondary,
        secondary.copy(alpha = 0.92f),
        EdictaWhite,
        EdictaWhite.copy(alpha = 0.8f),
        EdictaWhite.copy(alpha = 0.6f),
        EdictaBlack,
        EdictaGold,
        EdictaBlack,
        EdictaGold,
        EdictaGold,
        EdictaGold,
        EdictaBlack,
        EdictaGold,
        EdictaWhite,
        EdictaWhite,
        EdictaGold,
        EdictaBlack,
        EdictaBlack.copy(alpha = 0.7f),
        EdictaBlack,
        EdictaWhite.copy(alpha = 0.12f),
        EdictaBlack.copy(alpha = 0.3f),
        EdictaGold,
        EdictaGold,
        EdictaBlack,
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
        EdictaBlack.copy(alpha = 0.2f),
        EdictaGold,
        EdictaBlack,
        EdictaBlack.copy(alpha = 0.5f),
        EdictaBlack,
        EdictaGold,
        EdictaBlack,
        EdictaBlack,
        Color(0xFFFFA500),
        EdictaRed,
        EdictaBlue,
        EdictaGold,
        EdictaGold,
        EdictaWhite.copy(alpha = 0.2f),
        EdictaGreen,
    )
}
