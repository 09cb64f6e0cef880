/*
 * Asks the business layer, over the event bus, to load the task templates owned by the given
 * profile.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

class LoadTaskTemplatesAction(
    private val ownerProfileId: UUID,
) {
    suspend fun execute() {
        BusinessEventBus.send(BusinessEvent.LoadTaskTemplates(ownerProfileId))
    }
}
