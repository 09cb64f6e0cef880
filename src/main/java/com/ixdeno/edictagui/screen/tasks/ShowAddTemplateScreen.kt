package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

/**
 * Navigue vers l'écran de création d'un nouveau modèle de tâche.
 *
 * Fonctionnement :
 * - Envoie un [NavigationEvent.ShowTaskScreen] avec le mode [ScreenMode.CREATE_TEMPLATE]
 *   et sans identifiant.
 */
internal suspend fun showAddTemplateScreen() {
    // Naviguer vers l'écran de création de modèle de tâche.
    NavigationEventBus.send(
        NavigationEvent.ShowTaskScreen(ScreenMode.CREATE_TEMPLATE, null)
    )
}
