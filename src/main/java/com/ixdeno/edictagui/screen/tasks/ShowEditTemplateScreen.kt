package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

/**
 * Gère l'événement [TasksEvent.EditTemplate] en vue de modifier un modèle de tâche.
 *
 * Fonctionnement :
 * - Envoie un [NavigationEvent.ShowTaskScreen] avec le mode [ScreenMode.EDIT_TEMPLATE]
 *   et l'identifiant du modèle de tâche (`templateId`).
 *
 * Arguments :
 * - [event] : Événement à traiter (doit être de type [TasksEvent.EditTemplate]).
 */
internal suspend fun showEditTemplateScreen(event: TasksEvent) {
    // The template id goes through the taskId parameter, and EDIT_TEMPLATE is what marks it as a
    // template; the cast throws for any other event.
    NavigationEventBus.send(
        NavigationEvent.ShowTaskScreen(
            mode = ScreenMode.EDIT_TEMPLATE,
            relationId = (event as TasksEvent.EditTemplate).templateId
        )
    )
}
