/*
 * Holds the mailbox screen's state: inbox and outbox message lists, a refreshing flag, and an
 * optional selected message ID for each list.
 */
package com.ixdeno.edictagui.screen.mailbox

import com.ixdeno.edictacore.domain.Message
import java.util.UUID

data class MailboxUiState(
    val inboxMessages: List<Message> = emptyList(),
    val outboxMessages: List<Message> = emptyList(),
    val isRefreshing: Boolean = false,
    val selectedInboxMessageId: UUID? = null,
    val selectedOutboxMessageId: UUID? = null,
)
