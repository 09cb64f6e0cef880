/*
 * Broadcasts business events to current collectors; with no replay or buffer, events sent while
 * nobody collects are dropped.
 */
package com.ixdeno.edictacore.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object BusinessEventBus {
    private val _events = MutableSharedFlow<BusinessEvent>()
    val events = _events.asSharedFlow()

    suspend fun send(event: BusinessEvent) {
        _events.emit(event)
    }
}
