/*
 * Keeps composable lambdas as single shared values, each built once. Five of them draw nothing,
 * and two draw an empty Box whose 12 dp top padding acts as a gap.
 */
package com.ixdeno.edictagui.screen.people

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    val lambda1: @Composable () -> Unit = @Composable { }

    val lambda2: @Composable () -> Unit = @Composable { }

    /**
     * Its LazyItemScope receiver lets it serve as a lazy list item's content.
     */
    val sentInvitationsSpacing: @Composable LazyItemScope.() -> Unit =
        @Composable
        { Box(modifier = Modifier.padding(top = 12.dp)) }

    val lambda4: @Composable () -> Unit = @Composable { }

    val lambda5: @Composable () -> Unit = @Composable { }

    /**
     * Gives the same 12 dp gap as sentInvitationsSpacing but is kept as its own value.
     */
    val terminationRequestedSpacing: @Composable LazyItemScope.() -> Unit =
        @Composable
        { Box(modifier = Modifier.padding(top = 12.dp)) }

    val lambda7: @Composable () -> Unit = @Composable { }
}
