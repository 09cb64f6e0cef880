/*
 * Posts the task id from an accepted suggestion to the shared business event bus.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal class AcceptSuggestionSend (
    private val event: TasksEvent,
) {

    suspend fun send() {
        showSpinning()
        // Any event other than TasksEvent.AcceptSuggestion makes this cast throw after
        // showSpinning has already run.
        BusinessEventBus.send(
            BusinessEvent.AcceptTaskSuggestion((event as TasksEvent.AcceptSuggestion).taskId)
        )
    }

}
