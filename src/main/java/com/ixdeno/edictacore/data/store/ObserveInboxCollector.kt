/*
 * Maps each store state to this profile's unarchived inbox, newest first, and forwards that list
 * downstream.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.domain.Message
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveInboxCollector(
    private val collector: FlowCollector<List<Message>>,
    private val currentProfileId: UUID?,
) : FlowCollector<StoreState<Message>> {
    override suspend fun emit(value: StoreState<Message>) {
        // With a null profile id, only messages whose recipientId is null pass the filter.
        val result = value.items
            .map { it.entity }
            .filter { it.recipientId == currentProfileId && it.recipientArchivedAt == null }
            .sortedWith(ObserveInboxByCreatedAtDesc())
        // One emission per upstream state, including an empty list.
        collector.emit(result)
    }
}
