/*
 * Sets up the app's Material 3 typography, overriding only bodyLarge so that every other text
 * style keeps Typography's defaults.
 */
package com.ixdeno.edictagui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * A 24 sp line height over 16 sp text gives 1.5 times line spacing.
 */
private val EdictaTypography = Typography(
    bodyLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp
    )
)

fun getEdictaTypography(): Typography = EdictaTypography
