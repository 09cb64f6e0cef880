/*
 * Adapts MailboxScreen to a Voyager Screen so it can start the mailbox tab's navigator.
 */
package com.ixdeno.edictagui.screen.mailbox

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen

internal object MailboxRootScreen : Screen {

    @Composable
    override fun Content() {
        MailboxScreen()
    }
}
