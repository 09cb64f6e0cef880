package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

/**
 * Gère l'événement [TasksEvent.SuggestTemplate] : affiche un spinner puis envoie
 * un [BusinessEvent.TrySuggestTaskTemplate] pour le modèle concerné.
 *
 * Arguments :
 * - [event] : Événement à traiter (doit être de type [TasksEvent.SuggestTemplate]).
 */
internal suspend fun sendSuggestTemplate(event: TasksEvent) {
    showSpinning()

    // The cast throws ClassCastException for any event other than SuggestTemplate, and the spinner
    // is already showing by then.
    BusinessEventBus.send(BusinessEvent.TrySuggestTaskTemplate(
        templateId = (event as TasksEvent.SuggestTemplate).templateId
    ))
}
