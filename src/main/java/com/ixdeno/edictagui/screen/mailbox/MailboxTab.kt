/*
 * Makes the mailbox a Voyager tab. Its options hold the localized title and index and are rebuilt
 * only when the language changes. Its content opens a nested navigator rooted at
 * MailboxRootScreen, so screens pushed inside the tab keep their own stack.
 */
package com.ixdeno.edictagui.screen.mailbox

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions

import com.ixdeno.edictagui.localization.T

object MailboxTab : Tab {

    override val options: TabOptions
        @Composable
        get() {
            val lang = T.currentLanguage()
            // Rebuild the options when the app language changes
            return remember(lang) {
                TabOptions(
                    index = 0u,
                    title = T { tab_mailbox },
                )
            }
        }

    @Composable
    override fun Content() {
        Navigator(screen = MailboxRootScreen)
    }
}
