package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID

/**
 * Navigue vers l'écran d'ajout d'un brouillon de tâche associé à un objet relationnel.
 *
 * Arguments :
 * - [relationId] : Identifiant de l'objet relationnel parent
 */
internal suspend fun showSuggestTaskScreen(relationId: UUID) {
    // Naviguer vers l'écran de création de tâche, en mode brouillon pour l'objet relationnel donné.
    NavigationEventBus.send(
        NavigationEvent.ShowTaskScreen(
            mode = ScreenMode.CREATE_DRAFT,
            relationId = relationId
        )
    )
}
