package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

/**
 * Gère l'événement [TasksEvent.DeleteTemplate] pour supprimer un modèle de tâche (template).
 *
 * Fonctionnement :
 * 1. Affiche un spinner pour indiquer un traitement en cours.
 * 2. Envoie un événement métier [BusinessEvent.DeleteTaskTemplate] contenant
 *    l'identifiant du modèle à supprimer.
 *
 * Arguments :
 * - [event] : Événement de type [TasksEvent.DeleteTemplate] contenant l'ID du modèle.
 *
 * - [BusinessEvent.DeleteTaskTemplate]
 * - [showSpinning]
 */
internal suspend fun sendDeleteTemplate(event: TasksEvent) {
    // Afficher un spinner
    showSpinning()

    // Déclencher la suppression du modèle sur le bus des events métier
    BusinessEventBus.send(BusinessEvent.DeleteTaskTemplate(
        templateId = (event as TasksEvent.DeleteTemplate).templateId
    ))
}
