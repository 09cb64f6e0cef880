/*
 * Defines the bordeaux theme as one file-private EdictaThemeData built once. Its colors are passed
 * positionally into the same constructor the other themes use, so each argument's role depends
 * only on its position. It combines the bordeaux base, the near-black secondary and its 0.92-alpha
 * copy, gold accents, white at 0.8 and 0.6 alpha, and bordeaux copies at 0.7, 0.5 and 0.2 alpha.
 */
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
    EdictaBordeaux,
    SubBordeauxSecondary,
    SubBordeauxSecondary.copy(alpha = 0.92f),
    EdictaWhite,
    EdictaWhite.copy(alpha = 0.8f),
    EdictaWhite.copy(alpha = 0.6f),
    EdictaBlack,
    EdictaGold,
    EdictaBordeaux,
    EdictaGold,
    EdictaGold,
    EdictaGold,
    EdictaBordeaux,
    EdictaGold,
    EdictaWhite,
    EdictaWhite,
    EdictaGold,
    EdictaBordeaux,
    EdictaBordeaux.copy(alpha = 0.7f),
    EdictaBordeaux,
    EdictaWhite.copy(alpha = 0.12f),
    EdictaBlack.copy(alpha = 0.3f),
    EdictaGold,
    EdictaGold,
    EdictaBordeaux,
    EdictaGrey.copy(alpha = 0.5f),
    EdictaGold,
    EdictaGrey.copy(alpha = 0.5f),
    EdictaBordeaux,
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
    EdictaBordeaux.copy(alpha = 0.2f),
    EdictaGold,
    EdictaBordeaux,
    EdictaBordeaux.copy(alpha = 0.5f),
    EdictaBordeaux,
    EdictaGold,
    EdictaBlack,
    EdictaBordeaux,
    Color(1.0f, 0.64705884f, 0.0f),
    EdictaRed,
    EdictaBlue,
    EdictaGold,
    EdictaGold,
    EdictaWhite.copy(alpha = 0.2f),
    EdictaBordeaux
)

/**
 * Returns the same shared instance on every call, so reading the theme allocates nothing new.
 */
fun getThemeSubBordeaux(): EdictaThemeData = ThemeSubBordeaux
