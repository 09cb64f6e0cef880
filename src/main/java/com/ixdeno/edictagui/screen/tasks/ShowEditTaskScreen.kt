package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

/**
 * Gère l'événement [TasksEvent.EditTask] en vue de modifier une tâche.
 *
 * Fonctionnement :
 * 1. Tente de récupérer la tâche depuis le `TaskRepository`.
 * 2. Si la tâche n'est pas trouvée ou si la lecture échoue, récupère le statut
 *    à partir de l'état local du ViewModel.
 * 3. Détermine le mode d'affichage de l'écran de tâche :
 *    - [ScreenMode.EDIT_DRAFT] si la tâche est un brouillon.
 *    - [ScreenMode.EDIT_ELEMENT] sinon.
 * 4. Envoie un [NavigationEvent.ShowTaskScreen] pour naviguer vers l'écran de modification.
 *
 * Arguments :
 * - [event] : Événement à traiter (doit être de type [TasksEvent.EditTask]).
 * - [model] : ViewModel actif, utilisé pour accéder à l'état local si nécessaire.
 *
 * - [TasksEvent.EditTask]
 * - [ScreenMode]
 * - [TaskRepository.get]
 * - [NavigationEvent.ShowTaskScreen]
 */
internal suspend fun showEditTaskScreen(
    event: TasksEvent,
    model: TasksViewModel
) {
    val taskId = (event as TasksEvent.EditTask).taskId

    val task = try {
        TaskRepository().get(taskId)
    } catch (e: Exception) {
        // Any exception from the read is swallowed so that navigation still happens; the fallback
        // below supplies the status.
        null
    }
    // If the repository has no task or the read failed, the status comes from the current UI list;
    // if neither has it, status stays null and the screen opens in EDIT_ELEMENT mode.
    val status = task?.status
        ?: model.uiState.value.tasks.firstOrNull { it.id == taskId }?.status
    NavigationEventBus.send(
        NavigationEvent.ShowTaskScreen(
            mode = if (status == TaskStatus.DRAFT) ScreenMode.EDIT_DRAFT else ScreenMode.EDIT_ELEMENT,
            relationId = taskId
        )
    )
}
