/*
 * Prints a marker line, then sends the request to mark expired tasks as failed; it takes no input.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

class SetExpiredTasksAction() {
    suspend fun execute() {
        println("###### TasksViewModel.PulledDown SetExpiredTasksToFailed")
        BusinessEventBus.send(BusinessEvent.SetExpiredTasksToFailed)
    }
}
