/*
 * Defines the shared colour constants that the theme files combine into their palettes.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

/**
 * Basic colour definitions used throughout the app.
 */
val EdictaGreen = Color(red = 0x10, green = 0x2E, blue = 0x20)
val EdictaBordeaux = Color(red = 0x80, green = 0x00, blue = 0x20)
val EdictaRose = Color(red = 255, green = 182, blue = 193)
val EdictaPink = Color(red = 255, green = 0, blue = 127)
/**
 * This uses the Float overload with channels from 0 to 1, unlike the 0-255 Int constructors around
 * it, so 0.85f is about 217 of 255.
 */
val EdictaGold = Color(red = 1.0f, green = 0.85f, blue = 0.2f)
val EdictaLightBlue = Color(red = 135, green = 206, blue = 235)
val EdictaBloodRed = Color(red = 0x8A, green = 0x03, blue = 0x03)
val EdictaSilver = Color(red = 192, green = 192, blue = 192)
val EdictaRed = Color.Red
val EdictaWhite = Color.White
val EdictaGrey = Color.Gray
val EdictaBlack = Color.Black
val EdictaBlue = Color.Blue
