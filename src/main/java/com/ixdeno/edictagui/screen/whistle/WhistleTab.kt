/*
 * Presents the whistle feature as tab index 0, which opens its own navigator rooted at the whistle
 * screen.
 */
package com.ixdeno.edictagui.screen.whistle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions

import com.ixdeno.edictagui.localization.T

object WhistleTab : Tab {
    override val options: TabOptions
        @Composable
        get() {
            val language = T.currentLanguage()
            // Keyed on the current language, so the localized title is rebuilt after a language
            // switch and reused otherwise.
            return remember(language) {
                TabOptions(
                    index = 0u,
                    title = T { tab_whistle },
                )
            }
        }

    @Composable
    override fun Content() {
        Navigator(screen = WhistleRootScreen)
    }

}
