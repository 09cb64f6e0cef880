/*
 * For each store state, counts messages addressed to the current profile that are unread and not
 * archived by the recipient, then emits the count.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.domain.Message
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveUnreadCountCollector(
    private val collector: FlowCollector<Int>,
    private val currentProfileId: UUID?,
) : FlowCollector<StoreState<Message>> {
    override suspend fun emit(value: StoreState<Message>) {
        // Example: three inbox messages, one read and one archived, give a count of 1.
        val unreadCount = value.items.count { state ->
            val message = state.entity
            message.recipientId == currentProfileId &&
                message.readAt == null &&
                message.recipientArchivedAt == null
        }
        collector.emit(unreadCount)
    }
}
