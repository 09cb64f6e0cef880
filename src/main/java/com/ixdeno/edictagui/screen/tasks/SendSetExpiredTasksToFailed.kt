package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

/**
 * Gère l'affichage de l'écran des tâches.
 *
 * - Envoie l'événement métier [BusinessEvent.SetExpiredTasksToFailed].
 *
 * L'exécution est également journalisée dans la console à des fins de debug.
 */
internal suspend fun sendSetExpiredTasksToFailed() {
    println("###### TasksViewModel.ScreenShown SetExpired")
    // Nothing here checks for an earlier send, so each call puts another event on the bus.
    BusinessEventBus.send(BusinessEvent.SetExpiredTasksToFailed)
}
