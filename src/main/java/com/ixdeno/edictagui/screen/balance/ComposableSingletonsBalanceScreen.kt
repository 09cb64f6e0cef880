/*
 * Keeps a composable list-item lambda in an object, so the balance screen's leaderboard header
 * reuses one instance instead of building a new lambda on every recomposition.
 */
package com.ixdeno.edictagui.screen.balance

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.localization.T

object ComposableSingletonsBalanceScreen {
    // Header item of the leaderboard list
    internal val boardTitleItem: @Composable LazyItemScope.() -> Unit = @Composable {
        // Adds 8 dp of space above the localized section title.
        Spacer(modifier = Modifier.height(8.dp))
        EdictaPageTitle(
            T { section_board },
        )
    }
}
