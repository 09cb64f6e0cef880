package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

/**
 * THEME: Plata de Luna
 * - Base: negro.
 * - Acentos: plata.
 * - Textos principales: blanco.
 */
private val ThemeSilverMoon = EdictaThemeData(
    edictaBlack,
    edictaSilver.copy(alpha = 0.9f),
    edictaSilver.copy(alpha = 0.7f),
    edictaWhite,
    edictaSilver.copy(alpha = 0.8f),
    edictaSilver.copy(alpha = 0.6f),
    edictaWhite,
    edictaSilver,
    edictaBlack,
    edictaSilver,
    edictaSilver,
    edictaSilver,
    edictaBlack,
    edictaSilver,
    edictaWhite,
    edictaWhite,
    edictaSilver,
    edictaBlack,
    edictaBlack.copy(alpha = 0.7f),
    edictaBlack,
    edictaSilver.copy(alpha = 0.12f),
    edictaBlack.copy(alpha = 0.3f),
    edictaSilver,
    edictaSilver,
    edictaBlack,
    edictaGrey.copy(alpha = 0.5f),
    edictaSilver,
    edictaGrey.copy(alpha = 0.5f),
    edictaBlack,
    edictaRed,
    edictaSilver,
    edictaSilver,
    Color.Transparent,
    edictaBlack,
    edictaWhite,
    edictaSilver,
    edictaSilver,
    edictaSilver,
    Color.Transparent,
    edictaSilver,
    edictaWhite,
    edictaSilver,
    edictaWhite,
    edictaBlack.copy(alpha = 0.2f),
    edictaSilver,
    edictaBlack,
    edictaBlack.copy(alpha = 0.5f),
    edictaBlack,
    edictaSilver,
    edictaBlack,
    edictaBlack,
    Color(1.0f, 0.64705884f, 0.0f),
    edictaRed,
    edictaBlue,
    edictaSilver,
    edictaSilver,
    edictaWhite.copy(alpha = 0.2f),
    edictaSilver
)

/**
 * Returns the same instance on every call; it is built once with the file's top-level values.
 * EdictaThemeData is filled by position here, so adding, removing or reordering one of its
 * parameters shifts every colour after it unless this list changes too.
 */
fun getThemeSilverMoon(): EdictaThemeData = ThemeSilverMoon
