/*
 * A navigation screen that builds a MessageViewModel from optional prefill values and a report
 * flag, then shows MessageScreen with it.
 */
package com.ixdeno.edictagui.screen.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import java.util.UUID

data class MessageScreenNav(
    val recipientId: UUID? = null,
    val subject: String? = null,
    val body: String? = null,
    val isReport: Boolean = false
) : Screen {
    @Composable
    override fun Content() {
        println("###### MessageScreenNav $isReport")
        MessageScreen(
            viewModel = remember(recipientId, subject, body, isReport) {
                MessageViewModel(
                    recipientId = recipientId,
                    subject = subject,
                    body = body,
                    isReport = isReport
                )
            }
        )
    }
}
