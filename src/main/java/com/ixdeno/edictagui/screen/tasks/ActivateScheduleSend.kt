/*
 * Asks the business layer to activate one task's schedule.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal class ActivateScheduleSend (
    private val event: TasksEvent,
) {

    suspend fun send() {
        // The event must be TasksEvent.ActivateSchedule, or the cast throws and nothing is sent.
        BusinessEventBus.send(
            BusinessEvent.ActivateSchedule((event as TasksEvent.ActivateSchedule).taskId)
        )
    }

}
