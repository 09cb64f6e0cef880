package com.ixdeno.edictagui.screen.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Defaults mean no top overlay: zero extra height and no content.
 */
data class HomeChromeSpec(
    /** Additional height reserved for the top overlay. */
    val topOverlayExtraHeight: Dp = 0.dp,
    /** Optional composable content for the top overlay; null when there is none. */
    val topOverlayContent: (@Composable () -> Unit)? = null,
)
