/*
 * Posts the template id from a publish request to the business layer.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal class PublishTemplateSend (
    private val event: TasksEvent,
) {

    suspend fun send() {
        // The event must be TasksEvent.PublishTemplate, or the cast throws before sending.
        BusinessEventBus.send(
            BusinessEvent.PublishTaskTemplate((event as TasksEvent.PublishTemplate).templateId)
        )
    }

}
