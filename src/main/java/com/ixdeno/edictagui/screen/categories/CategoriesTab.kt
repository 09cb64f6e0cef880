/*
 * Declares the categories tab: position 0, a localized title, no icon, and content hosted in its
 * own navigator.
 */
package com.ixdeno.edictagui.screen.categories

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions

import com.ixdeno.edictagui.localization.T

object CategoriesTab : Tab {

    override val options: TabOptions
        @Composable
        get() {
            val language = T.currentLanguage()
            // Keyed on the language, so the title is re-translated after a language switch and
            // reused otherwise.
            return remember(language) {
                TabOptions(
                    index = 0u,
                    title = T { tab_categories },
                    icon = null,
                )
            }
        }

    @Composable
    override fun Content() {
        Navigator(CategoriesRootScreen)
    }
}
