/*
 * Names the two mailbox lists, and a PulledDown event carries one of them.
 */
package com.ixdeno.edictagui.screen.mailbox

internal enum class MailboxSection {
    INBOX,
    OUTBOX,
}
