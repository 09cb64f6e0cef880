/*
 * Posts a reject-proof business event for the task id fixed at construction.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

internal class RejectTaskProofSend (
    private val selectedTaskId: UUID,
) {

    /**
     * Suspends while BusinessEventBus.send runs, so call it from a coroutine.
     */
    suspend fun send() {
        BusinessEventBus.send( BusinessEvent.RejectTaskProof(selectedTaskId))
    }

}
