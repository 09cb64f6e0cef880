/*
 * Single app-wide stream of navigation events; with no replay or buffer, send waits for current
 * collectors, and an event sent with no collector is lost.
 */
package com.ixdeno.edictacore.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object NavigationEventBus {
    private val _events = MutableSharedFlow<NavigationEvent>()
    val events: SharedFlow<NavigationEvent> = _events.asSharedFlow()
    suspend fun send(event: NavigationEvent) {
        _events.emit(event)
    }
}
