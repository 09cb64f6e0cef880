/*
 * A descending createdAt comparator with the same ordering as ObserveInboxByCreatedAtDesc.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.domain.Message

// Newest messages first.
internal class RefreshInboxByCreatedAtDesc : Comparator<Message> {
    /**
     * Swapping a and b reverses ascending order.
     */
    override fun compare(a: Message, b: Message): Int = compareValues(b.createdAt, a.createdAt)
}
