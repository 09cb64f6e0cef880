/*
 * Defines the closed set of actions the mailbox screen reports. Because the interface is sealed, a
 * `when` over MailboxEvent can be exhaustive without an else branch.
 */
package com.ixdeno.edictagui.screen.mailbox

import java.util.UUID

internal sealed interface MailboxEvent {
    data class PulledDown(val section: MailboxSection) : MailboxEvent
    data class DeleteInboxMessage(val messageId: UUID) : MailboxEvent
    data class ReportMessage(val messageId: UUID) : MailboxEvent
    /**
     * This is the only event with no payload, so one shared instance serves every use.
     */
    data object CreateMessage : MailboxEvent
    data class SelectInboxMessage(val value: UUID) : MailboxEvent
    data class ReplyMessage(val value: UUID) : MailboxEvent
    data class SelectOutboxMessage(val value: UUID) : MailboxEvent
    data class DeleteOutboxMessage(val messageId: UUID) : MailboxEvent
    data class BlockUser(val profileId: UUID) : MailboxEvent
    data class UnblockUser(val profileId: UUID) : MailboxEvent
}
