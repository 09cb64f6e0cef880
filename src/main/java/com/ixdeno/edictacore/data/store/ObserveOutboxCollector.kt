/*
 * Maps each store state to this profile's sent messages that the sender has not archived, newest
 * first, and forwards them.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.domain.Message
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveOutboxCollector(
    private val collector: FlowCollector<List<Message>>,
    private val currentProfileId: UUID?,
) : FlowCollector<StoreState<Message>> {
    override suspend fun emit(value: StoreState<Message>) {
        // With a null profile id, only messages whose senderId is null pass the filter.
        val result = value.items
            .map { it.entity }
            .filter { it.senderId == currentProfileId && it.senderArchivedAt == null }
            .sortedWith(ObserveOutboxByCreatedAtDesc())
        collector.emit(result)
    }
}
