/*
 * A cold flow that collects the store's state flow each time it is collected, and emits the
 * filtered, sorted inbox list for every state.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.domain.Message
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveInboxFlow(
    private val upstream: Flow<StoreState<Message>>,
    private val currentProfileId: UUID?,
) : Flow<List<Message>> {
    override suspend fun collect(collector: FlowCollector<List<Message>>) {
        // A new collector is made for each collection.
        upstream.collect(ObserveInboxCollector(collector, currentProfileId))
    }
}
