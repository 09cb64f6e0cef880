/*
 * Same broadcast pattern for result events: with no replay or buffer, a result sent while no host
 * is collecting is dropped.
 */
package com.ixdeno.edictacore.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object BusinessResultEventBus {
    private val _events = MutableSharedFlow<BusinessResultEvent>()
    val events = _events.asSharedFlow()

    suspend fun send(event: BusinessResultEvent) {
        _events.emit(event)
    }
}
