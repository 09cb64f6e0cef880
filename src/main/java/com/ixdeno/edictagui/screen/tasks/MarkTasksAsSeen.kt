package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

import java.util.UUID

/**
 * Sends an event to mark the tasks of a relation as seen.
 *
 * @param relationId The ID of the relation whose tasks are marked as seen
 */
suspend fun markTasksAsSeen(relationId: UUID) {
    // Writes to standard output on every call, before the event is sent.
    println("###### TasksViewModel.ScreenShown MarktTasksAsSeen")
    // Must run inside a coroutine because sending on the bus is a suspending call.
    BusinessEventBus.send(
        BusinessEvent.MarkTasksAsSeen(
            relationId = relationId,
        ),
    )
}
