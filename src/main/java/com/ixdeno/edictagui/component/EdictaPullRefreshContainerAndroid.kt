/*
 * Wraps content in a pull-to-refresh box and draws a refresh indicator at its top center, pushed
 * down by indicatorTopOffset. The caller owns the isRefreshing flag, and pulling far enough calls
 * onRefresh.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset

@Composable
fun EdictaPullRefreshContainer(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    indicatorTopOffset: Dp,
    content: @Composable (() -> Unit)
) {
    val state = rememberPullRefreshState(
        refreshing = isRefreshing, onRefresh = onRefresh
    )
    // Converted to whole pixels from the current density, e.g. 16.dp at density 2.0 gives 32 px.
    val offsetPx = with(LocalDensity.current) { indicatorTopOffset.roundToPx() }

    // clipToBounds hides any part of the indicator that falls outside the box.
    Box(modifier = Modifier
        .pullRefresh(state)
        .clipToBounds(), contentAlignment = Alignment.TopStart) {
        content()
        // Keyed on offsetPx, so a new lambda is built only when the pixel offset changes.
        val offsetProvider = remember<Density.() -> IntOffset>(offsetPx) {
            { IntOffset(x = 0, y = offsetPx) }
        }
        // Declared after content, so it draws on top of it.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = state,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(offsetProvider)
        )
    }
}
