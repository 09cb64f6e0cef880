package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID

/**
 * Navigue vers l'écran de création d'une tâche pour un objet relationnel donné.
 *
 * Arguments :
 * - [relationId] : Identifiant de l'objet relationnel associé à la tâche.
 */
internal suspend fun showAddTaskScreen(relationId: UUID) {
    // Naviguer vers l'écran de création de tâche pour l'objet relationnel donné.
    NavigationEventBus.send(
        NavigationEvent.ShowTaskScreen(
            mode = ScreenMode.CREATE_ELEMENT,
            relationId = relationId
        )
    )
}
