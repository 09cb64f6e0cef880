/*
 * Posts the task id from a rejected suggestion to the shared business event bus.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal class RejectSuggestionSend (
    private val event: TasksEvent,
) {

    suspend fun send() {
        showSpinning()
        // Any event other than TasksEvent.RejectSuggestion makes this cast throw after
        // showSpinning has already run.
        BusinessEventBus.send(
            BusinessEvent.RejectTaskSuggestion((event as TasksEvent.RejectSuggestion).taskId)
        )
    }

}
