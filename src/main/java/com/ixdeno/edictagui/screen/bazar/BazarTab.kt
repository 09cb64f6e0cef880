/*
 * Adds the Bazar as a tab with a localized title, and hosts its own nested navigator that starts
 * at BazarRootScreen.
 */
package com.ixdeno.edictagui.screen.bazar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.ixdeno.edictagui.localization.T

/**
 * Tab host for the Bazar.
 */
object BazarTab : Tab {

    override val options: TabOptions
        @Composable
        get() {
            val language = T.currentLanguage()
            // Keyed on the current language, so the options and title are rebuilt only when the
            // language changes.
            return remember(language) {
                TabOptions(
                    index = 4u,
                    title = T { tab_bazar },
                )
            }
        }

    @Composable
    override fun Content() {
        Navigator(screen = BazarRootScreen)
    }
}
