package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

/**
 * Gère l'événement [TasksEvent.DeleteTask] pour supprimer une tâche spécifique.
 *
 * Fonctionnement :
 * 1. Affiche un indicateur de chargement (spinner) pour informer l'utilisateur.
 * 2. Envoie un événement métier [BusinessEvent.DeleteTask] via [BusinessEventBus].
 *
 * Arguments :
 * - [event] : Événement à traiter (doit être de type [TasksEvent.DeleteTask]).
 */
internal suspend fun sendDeleteTask(event: TasksEvent) {
    // Afficher un spinner
    showSpinning()
    // Déclencher la suppression de la tâche sur le bus des events métier
    BusinessEventBus.send(BusinessEvent.DeleteTask(
        taskId = (event as TasksEvent.DeleteTask).taskId
    ))
}
