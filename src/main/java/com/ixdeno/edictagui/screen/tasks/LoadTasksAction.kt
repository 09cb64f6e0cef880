package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

/**
 * This only sends LoadTasks with relationId; nothing is returned.
 */
class LoadTasksAction(
    private val relationId: UUID,
) {
    suspend fun execute() {
        BusinessEventBus.send(BusinessEvent.LoadTasks(relationId))
    }
}
