/*
 * Builds the baby-blue palette by passing colours to EdictaThemeData by position, so only their
 * order decides which role each one fills. Moving, adding or removing an entry shifts every later
 * value into a different slot. Most values are shared constants or translucent copies made with
 * copy(alpha), and one colour near the end is built inline from float channels.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

/**
 * A near-black grey private to this file, used as given and as a 92% alpha copy.
 */
private val EdictaBlueSecondary = Color(red = 18, green = 18, blue = 18)

/**
 * Data class holding all values used for this theme.
 */
// Values are given in the order of EdictaThemeData's constructor parameters.
val ThemeBabyBlue = EdictaThemeData(

    EdictaLightBlue,
    EdictaBlueSecondary,
    EdictaBlueSecondary.copy(alpha = 0.92f),

    EdictaWhite,
    EdictaWhite.copy(alpha = 0.80f),
    EdictaWhite.copy(alpha = 0.60f),
    EdictaBlack,
    EdictaBlue,
    EdictaLightBlue,

    EdictaBlue,
    EdictaBlue,
    EdictaGrey,
    EdictaLightBlue,
    EdictaWhite,
    EdictaBlue,
    EdictaWhite,
    EdictaBlue.copy(alpha = 0.50f),

    EdictaBlue,
    EdictaBlue.copy(alpha = 0.5f),
    EdictaWhite,
    EdictaWhite.copy(alpha = 0.12f),
    EdictaBlack.copy(alpha = 0.30f),

    EdictaBlue,
    EdictaBlue,
    EdictaWhite,
    EdictaGrey.copy(alpha = 0.50f),
    EdictaWhite,
    EdictaGrey.copy(alpha = 0.5f),

    EdictaBlue,
    EdictaRed,
    EdictaGold,

    EdictaBlue,
    Color.Transparent,
    EdictaWhite,
    EdictaBlue,
    EdictaBlue,

    EdictaBlue,
    EdictaGold,
    Color.Transparent,
    EdictaBlue,
    EdictaWhite,
    EdictaBlue,
    EdictaWhite,
    EdictaBlue.copy(alpha = 0.20f),

    EdictaBlue,
    EdictaBlue,
    EdictaLightBlue,
    EdictaBlue,
    EdictaBlue,
    EdictaWhite,
    EdictaGreen,
    Color(red = 1.0f, green = 0.64705884f, blue = 0.0f),
    EdictaRed,
    EdictaBlue,
    EdictaBlue,
    EdictaBlue,
    EdictaWhite.copy(alpha = 0.20f),
    EdictaBlue
)
