/*
 * A Voyager tab whose content hosts its own nested Navigator that starts at PeopleRootScreen, and
 * whose options are built once per current language.
 */
package com.ixdeno.edictagui.screen.people

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.ixdeno.edictagui.localization.T

object PeopleTab : Tab {

    @Composable
    override fun Content() {
        Navigator(PeopleRootScreen)
    }

    override val options: TabOptions
        @Composable
        get() {
            val language = T.currentLanguage()

            // Keying remember on the language rebuilds the localized title after a language
            // switch; without the key, the first title would stay.
            return remember(language) {
                TabOptions(
                    index = 4u,
                    title = T { tab_people },
                    icon = null
                )
            }
        }
}
