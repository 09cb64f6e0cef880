/*
 * Used by ObserveOutboxCollector to sort the filtered outbox.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.domain.Message

// Newest messages first.
internal class ObserveOutboxByCreatedAtDesc : Comparator<Message> {
    /**
     * The arguments are swapped, so createdAt 20 sorts before createdAt 10.
     */
    override fun compare(a: Message, b: Message): Int = compareValues(b.createdAt, a.createdAt)
}
