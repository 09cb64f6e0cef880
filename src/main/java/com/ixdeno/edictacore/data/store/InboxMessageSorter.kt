/*
 * Wraps MessageStore.sortMessages as a function value over lists of sync-tracked messages.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.data.sync.SyncTracked
import com.ixdeno.edictacore.domain.Message

internal class InboxMessageSorter(
    private val store: MessageStore,
) : (List<SyncTracked<Message>>) -> List<SyncTracked<Message>> {
    /**
     * The ordering comes entirely from the store.
     */
    override fun invoke(items: List<SyncTracked<Message>>) = store.sortMessages(items)
}
