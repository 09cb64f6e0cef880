/*
 * Orders messages by createdAt descending, the same rule as the other outbox comparators.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.domain.Message

// Newest messages first.
internal class OutboxByCreatedAtDesc : Comparator<Message> {
    override fun compare(a: Message, b: Message): Int = compareValues(b.createdAt, a.createdAt)
}
