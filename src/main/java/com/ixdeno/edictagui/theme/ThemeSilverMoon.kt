/*
 * Builds one fixed EdictaThemeData for the silver-moon palette. The colors go in by position, so
 * each entry's role comes only from its place in the constructor's parameter order. The palette
 * uses black, silver, white, grey, red and blue, plus two transparent entries and one color given
 * as float channels. Several entries are lowered-opacity copies of black, silver or white;
 * copy(alpha) keeps the color's RGB and changes only its opacity.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

/**
 * THEME: Plata de Luna
 * - Base: negro.
 * - Acentos: plata.
 * - Textos principales: blanco.
 */
private val ThemeSilverMoon = EdictaThemeData(
    EdictaBlack,
    EdictaSilver.copy(alpha = 0.9f),
    EdictaSilver.copy(alpha = 0.7f),
    EdictaWhite,
    EdictaSilver.copy(alpha = 0.8f),
    EdictaSilver.copy(alpha = 0.6f),
    EdictaWhite,
    EdictaSilver,
    EdictaBlack,
    EdictaSilver,
    EdictaSilver,
    EdictaSilver,
    EdictaBlack,
    EdictaSilver,
    EdictaWhite,
    EdictaWhite,
    EdictaSilver,
    EdictaBlack,
    EdictaBlack.copy(alpha = 0.7f),
    EdictaBlack,
    EdictaSilver.copy(alpha = 0.12f),
    EdictaBlack.copy(alpha = 0.3f),
    EdictaSilver,
    EdictaSilver,
    EdictaBlack,
    EdictaGrey.copy(alpha = 0.5f),
    EdictaSilver,
    EdictaGrey.copy(alpha = 0.5f),
    EdictaBlack,
    EdictaRed,
    EdictaSilver,
    EdictaSilver,
    Color.Transparent,
    EdictaBlack,
    EdictaWhite,
    EdictaSilver,
    EdictaSilver,
    EdictaSilver,
    Color.Transparent,
    EdictaSilver,
    EdictaWhite,
    EdictaSilver,
    EdictaWhite,
    EdictaBlack.copy(alpha = 0.2f),
    EdictaSilver,
    EdictaBlack,
    EdictaBlack.copy(alpha = 0.5f),
    EdictaBlack,
    EdictaSilver,
    EdictaBlack,
    EdictaBlack,
    Color(1.0f, 0.64705884f, 0.0f),
    EdictaRed,
    EdictaBlue,
    EdictaSilver,
    EdictaSilver,
    EdictaWhite.copy(alpha = 0.2f),
    EdictaSilver
)

/**
 * Returns the same file-private instance on every call instead of building a new palette each
 * time.
 */
fun getThemeSilverMoon(): EdictaThemeData = ThemeSilverMoon
