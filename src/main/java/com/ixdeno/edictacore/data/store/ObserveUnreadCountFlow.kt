/*
 * A cold flow that emits an unread count for every state the store's flow emits, collecting
 * upstream anew for each collector.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.domain.Message
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveUnreadCountFlow(
    private val upstream: Flow<StoreState<Message>>,
    private val currentProfileId: UUID?,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Every count is emitted, even a repeat.
        upstream.collect(ObserveUnreadCountCollector(collector, currentProfileId))
    }
}
