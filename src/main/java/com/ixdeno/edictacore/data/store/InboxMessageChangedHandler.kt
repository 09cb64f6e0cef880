/*
 * Adapts the store's inbox-change handling into a plain function that takes a message id.
 */
package com.ixdeno.edictacore.data.store

import java.util.UUID

internal class InboxMessageChangedHandler(
    private val store: MessageStore,
) : (UUID) -> Unit {
    override fun invoke(messageId: UUID) {
        store.handleInboxMessageChanged(messageId)
    }
}
