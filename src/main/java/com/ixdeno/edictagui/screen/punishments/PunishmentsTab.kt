/*
 * Defines the punishments tab. Its title follows the current language, and its content hosts a
 * nested Voyager navigator that starts at the punishments root screen.
 */
package com.ixdeno.edictagui.screen.punishments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions

import com.ixdeno.edictagui.localization.T

object PunishmentsTab : Tab {
    override val options: TabOptions
        @Composable
        get() {
            val language = T.currentLanguage()
            // Keyed on the language, so the options and their localized title are rebuilt only
            // when the language changes.
            return remember(language) {
                TabOptions(
                    index = 0u,
                    title = T { tab_punishments },
                    icon = null,
                )
            }
        }

    @Composable
    override fun Content() {
        // This navigator keeps its own back stack inside the tab.
        Navigator(PunishmentsRootScreen)
    }
}
