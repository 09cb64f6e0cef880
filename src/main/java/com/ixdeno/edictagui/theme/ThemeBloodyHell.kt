/*
 * Builds the blood-red palette with the same positional EdictaThemeData layout as the baby-blue
 * theme. Each slot holds the same kind of value, but here black and EdictaBloodRed fill most
 * roles, and the last slot is EdictaGreen instead of EdictaBlue. Since nothing is named, the order
 * must match the constructor exactly, or colours silently land in the wrong roles.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

/**
 * It has the same 18,18,18 value as the baby-blue secondary but is declared again, because private
 * top-level values are visible only inside their own file.
 */
private val EdictaBloodRedSecondary = Color(red = 18, green = 18, blue = 18)

/**
 * Data class holding all values used for this theme.
 */
// Values are given in the order of EdictaThemeData's constructor parameters.
val ThemeBloodyHell = EdictaThemeData(

    EdictaBlack,
    EdictaBloodRedSecondary,
    EdictaBloodRedSecondary.copy(alpha = 0.92f),

    EdictaWhite,
    EdictaWhite.copy(alpha = 0.80f),
    EdictaWhite.copy(alpha = 0.60f),
    EdictaBlack,
    EdictaBloodRed,
    EdictaBlack,

    EdictaBloodRed,
    EdictaBloodRed,
    EdictaBloodRed,
    EdictaBlack,
    EdictaBloodRed,
    EdictaWhite,
    EdictaWhite,
    EdictaBloodRed,

    EdictaBlack,
    EdictaBlack.copy(alpha = 0.70f),
    EdictaBlack,
    EdictaWhite.copy(alpha = 0.12f),
    EdictaBlack.copy(alpha = 0.30f),

    EdictaBloodRed,
    EdictaBloodRed,
    EdictaBlack,
    EdictaGrey.copy(alpha = 0.50f),
    EdictaBloodRed,
    EdictaGrey.copy(alpha = 0.5f),

    EdictaBlack,
    EdictaRed,
    EdictaGold,

    EdictaBloodRed,
    Color.Transparent,
    EdictaBlack,
    EdictaWhite,
    EdictaBloodRed,

    EdictaBloodRed,
    EdictaBloodRed,
    Color.Transparent,
    EdictaBloodRed,
    EdictaWhite,
    EdictaBloodRed,
    EdictaWhite,
    EdictaBlack.copy(alpha = 0.20f),

    EdictaBloodRed,
    EdictaBlack,
    EdictaBlack.copy(alpha = 0.50f),
    EdictaBlack,
    EdictaBloodRed,
    EdictaBlack,
    EdictaBlack,
    Color(red = 1.0f, green = 0.64705884f, blue = 0.0f),
    EdictaRed,
    EdictaBlue,
    EdictaBloodRed,
    EdictaBloodRed,
    EdictaWhite.copy(alpha = 0.20f),
    EdictaGreen
)
