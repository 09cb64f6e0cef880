/*
 * Asks the business layer to deactivate one task's schedule.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal class DeactivateScheduleSend (
    private val event: TasksEvent,
) {

    suspend fun send() {
        // The event must be TasksEvent.DeactivateSchedule, or the cast throws and nothing is sent.
        BusinessEventBus.send(
            BusinessEvent.DeactivateSchedule((event as TasksEvent.DeactivateSchedule).taskId)
        )
    }

}
