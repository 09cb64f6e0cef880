package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

// UI secundario “no negro”, muy cerca del negro (#121212).
private val SubBordeauxSecondary = Color(0xFF121212)

/**
 * THEME: Sub bordeaux
 *
 * Base general: Bordeaux.
 * Acento: dorado.
 * Textos principales: blanco.
 */
private val ThemeSubBordeaux = EdictaThemeData(
    edictaBordeaux,
    SubBordeauxSecondary,
    SubBordeauxSecondary.copy(alpha = 0.92f),
    edictaWhite,
    edictaWhite.copy(alpha = 0.8f),
    edictaWhite.copy(alpha = 0.6f),
    edictaBlack,
    edictaGold,
    edictaBordeaux,
    edictaGold,
    edictaGold,
    edictaGold,
    edictaBordeaux,
    edictaGold,
    edictaWhite,
    edictaWhite,
    edictaGold,
    edictaBordeaux,
    edictaBordeaux.copy(alpha = 0.7f),
    edictaBordeaux,
    edictaWhite.copy(alpha = 0.12f),
    edictaBlack.copy(alpha = 0.3f),
    edictaGold,
    edictaGold,
    edictaBordeaux,
    edictaGrey.copy(alpha = 0.5f),
    edictaGold,
    edictaGrey.copy(alpha = 0.5f),
    edictaBordeaux,
    edictaRed,
    edictaGold,
    edictaGold,
    Color.Transparent,
    edictaBlack,
    edictaWhite,
    edictaGold,
    edictaGold,
    edictaGold,
    Color.Transparent,
    edictaGold,
    edictaWhite,
    edictaGold,
    edictaWhite,
    edictaBordeaux.copy(alpha = 0.2f),
    edictaGold,
    edictaBordeaux,
    edictaBordeaux.copy(alpha = 0.5f),
    edictaBordeaux,
    edictaGold,
    edictaBlack,
    edictaBordeaux,
    Color(1.0f, 0.64705884f, 0.0f),
    edictaRed,
    edictaBlue,
    edictaGold,
    edictaGold,
    edictaWhite.copy(alpha = 0.2f),
    edictaBordeaux
)

/**
 * Returns the shared instance unchanged. As in the other themes, the arguments are positional, so
 * slot N here must fill the same role as slot N in ThemeSilverMoon and ThemeSissyRose. For
 * example, the two grey alpha-0.5 entries are 26th and 28th in all three.
 */
fun getThemeSubBordeaux(): EdictaThemeData = ThemeSubBordeaux
