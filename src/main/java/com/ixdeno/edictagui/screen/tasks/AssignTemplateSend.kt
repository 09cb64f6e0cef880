/*
 * Posts the chosen template id to the business layer as an attempt to assign it.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal class AssignTemplateSend (
    private val event: TasksEvent,
) {

    suspend fun send() {
        // The event must be TasksEvent.AssignTemplate, or the cast throws before sending.
        BusinessEventBus.send(
            BusinessEvent.TryAssignTaskTemplate((event as TasksEvent.AssignTemplate).templateId)
        )
    }

}
