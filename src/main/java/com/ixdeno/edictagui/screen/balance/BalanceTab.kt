/*
 * Voyager tab for balance: its options carry a localized title at index 4, and its content hosts a
 * nested Navigator that starts on BalanceRootScreen.
 */
package com.ixdeno.edictagui.screen.balance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.ixdeno.edictagui.localization.T

object BalanceTab : Tab {
    override val options: TabOptions
        @Composable
        get() {
            val language = T.currentLanguage()
            // Rebuilt whenever the app language changes so the title is re-localized
            return remember(language) {
                TabOptions(index = 4u, title = T { tab_balance })
            }
        }

    @Composable
    override fun Content() {
        // The nested Navigator gives this tab its own screen stack, apart from the outer tab
        // navigation.
        Navigator(screen = BalanceRootScreen)
    }
}
