package com.ixdeno.edictagui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Theme-aware list row around its [content] (a card) that can be swiped sideways.
 *
 * A swipe to the left calls onSwipeLeft, a swipe to the right calls onSwipeRight; without an
 * onSwipeRight the row can't be swiped to the right. Either way the row springs back, so a row
 * that stays in the list is seen again.
 *
 * @param dismissTargetPadding Space between the row's end and the delete icon a left swipe uncovers
 */
@Composable
fun EdictaListItem(
    onSwipeLeft: () -> Unit,
    dismissTargetPadding: Dp,
    onSwipeRight: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val theme = ThemeManager.getCurrentTheme()
    val shape = RoundedCornerShape(16.dp)
    // The swipe state is remembered once, so it calls the latest callbacks through these.
    val swipeLeft by rememberUpdatedState(onSwipeLeft)
    val swipeRight by rememberUpdatedState(onSwipeRight)
    val state = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            when (value) {
                SwipeToDismissBoxValue.EndToStart -> swipeLeft()
                SwipeToDismissBoxValue.StartToEnd -> swipeRight?.invoke()
                SwipeToDismissBoxValue.Settled -> {}
            }
            // Only Settled is accepted, which springs the row back after a swipe.
            value == SwipeToDismissBoxValue.Settled
        }
    )

    SwipeToDismissBox(
        state = state,
        modifier = Modifier.padding(vertical = 4.dp),
        enableDismissFromStartToEnd = onSwipeRight != null,
        backgroundContent = {
            if (state.dismissDirection == SwipeToDismissBoxValue.EndToStart) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(shape)
                        .background(theme.buttonDestructiveBackground)
                        .padding(horizontal = dismissTargetPadding),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Icon(Icons.Outlined.Delete, contentDescription = null, tint = theme.buttonDestructiveText)
                }
            }
        }
    ) {
        content()
    }
}
