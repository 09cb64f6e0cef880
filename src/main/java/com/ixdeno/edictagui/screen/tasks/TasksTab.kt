/*
 * Defines the tab at index 0. It takes its title from T and shows TasksRootScreen inside its own
 * nested Navigator.
 */
package com.ixdeno.edictagui.screen.tasks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.ixdeno.edictagui.localization.T

object TasksTab : Tab {
    override val options: TabOptions
        @Composable
        get() {
            val language = T.currentLanguage()
            // Keyed on language, so the cached options, including the title, are rebuilt when the
            // current language changes.
            return remember(language) {
                TabOptions(
                    index = 0u,
                    title = T { tab_tasks }
                )
            }
        }

    @Composable
    override fun Content() {
        Navigator(TasksRootScreen)
    }
}
