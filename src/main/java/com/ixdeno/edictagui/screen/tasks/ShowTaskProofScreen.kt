package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus

import java.util.UUID

/**
 * This function triggers a navigation event to the proof screen for a selected task.
 */
suspend fun showTaskProofScreen(selectedTaskId: UUID) {
    // Navigation goes through the event bus, so the caller needs a coroutine, not a navigator.
    NavigationEventBus.send(NavigationEvent.ShowTaskProofScreen(selectedTaskId))
}
