/*
 * Defines the rules tab, whose content is its own navigator started at a screen that shows
 * RulesScreen.
 */
package com.ixdeno.edictagui.screen.rules

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.ixdeno.edictagui.localization.T

private object RulesRootScreen : Screen {
    @Composable
    override fun Content() {
        RulesScreen()
    }
}

object RulesTab : Tab {
    override val options: TabOptions
        @Composable
        get() {
            val language = T.currentLanguage()
            // Options are rebuilt only when the language changes, so the tab title follows a
            // language switch.
            return remember(language) {
                TabOptions(
                    index = 0u,
                    title = T { tab_rules },
                    icon = null,
                )
            }
        }

    @Composable
    override fun Content() {
        // Screens pushed from within this tab go onto this navigator's stack.
        Navigator(RulesRootScreen)
    }
}
