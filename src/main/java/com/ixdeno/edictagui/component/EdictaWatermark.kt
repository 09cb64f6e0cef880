/*
 * Draws the round app logo as a faded square, by default 240dp wide and 25% opaque; it reads the
 * current theme only to tie its recomposition to theme changes.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.theme.ThemeManager

import zalratia.edictagui.generated.resources.Res
import zalratia.edictagui.generated.resources.applogo_round

import org.jetbrains.compose.resources.painterResource

/**
 * Translucent app logo.
 */
@Composable
fun EdictaWatermark(
    modifier: Modifier = Modifier,
    size: Dp = 240.dp,
    alpha: Float = 0.25f
) {
    // Reads the current theme so theme changes recompose this component.
    ThemeManager.getCurrentTheme()

    // The caller's modifier comes first, then the fixed size and the alpha, so a size of 240dp
    // with alpha 0.25f gives a 240dp square at a quarter of full opacity.
    Image(
        painter = painterResource(Res.drawable.applogo_round),
        contentDescription = "Edicta Logo",
        modifier = modifier
            .size(size)
            .alpha(alpha)
    )
}
