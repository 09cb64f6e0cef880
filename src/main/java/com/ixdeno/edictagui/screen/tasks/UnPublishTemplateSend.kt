/*
 * Posts the template id from an unpublish request to the business layer.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal class UnPublishTemplateSend (
    private val event: TasksEvent,
) {

    suspend fun send() {
        // The event must be TasksEvent.UnPublishTemplate, or the cast throws before sending.
        BusinessEventBus.send(
            BusinessEvent.UnPublishTaskTemplate((event as TasksEvent.UnPublishTemplate).templateId)
        )
    }

}
