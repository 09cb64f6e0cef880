/*
 * Exposes MessageStore.sortMessages as a function over lists of sync-tracked outbox messages.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.data.sync.SyncTracked
import com.ixdeno.edictacore.domain.Message

internal class OutboxMessageSorter(
    private val store: MessageStore,
) : (List<SyncTracked<Message>>) -> List<SyncTracked<Message>> {
    /**
     * This is the same delegation as InboxMessageSorter, so the ordering is the store's.
     */
    override fun invoke(items: List<SyncTracked<Message>>) = store.sortMessages(items)
}
