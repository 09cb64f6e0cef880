/*
 * Holds the editing state of a proof form for one task. On creation it loads the task's photo and
 * code requirements, and after each edit it recomputes whether saving is allowed. User actions
 * arrive through onEvent. Edits replace the state flow's value, while cancel and save are sent as
 * events on the navigation and business buses. Every state write passes through recomputeCanSave,
 * so canSave always matches the fields it is derived from.
 */
package com.ixdeno.edictagui.screen.taskProof

import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.UUID

class TaskProofViewModel(taskId: UUID) {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and the Main dispatcher
     * runs state writes on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _uiState = MutableStateFlow(TaskProofUiState(taskId = taskId))
    val uiState: StateFlow<TaskProofUiState> = _uiState

    init {
        scope.launch {
            val taskRepository = TaskRepository()

            val task = taskRepository.get(taskId)

            // When no task is found, the state keeps its defaults and canSave stays as
            // constructed.
            if (task != null) {
                _uiState.value = recomputeCanSave(
                    _uiState.value.copy(
                        requiresPhoto = task.requiresPhoto,
                        requiresCode = task.requiresCode,
                        proofCode = task.proofCode,
                    )
                )
            }
        }
    }

    private fun recomputeCanSave(state: TaskProofUiState): TaskProofUiState {
        // The first matching rule wins. For example, with description "done", requiresPhoto true
        // and no added photos, the second rule gives false.
        val canSave = when {
            state.description.isBlank() -> false
            state.requiresPhoto && state.pendingAddedPhotoUrls.isEmpty() -> false
            else -> true
        }

        return state.copy(canSave = canSave)
    }

    fun onEvent(event: TaskProofEvent) {

        when (event) {
            is TaskProofEvent.DescriptionChanged -> {

                _uiState.value = recomputeCanSave(
                    uiState.value.copy(
                        description = event.value
                    )
                )
            }

            is TaskProofEvent.PhotosGridChanged -> {

                // Both photo lists are replaced with the event's lists, but only the added list
                // affects canSave.
                _uiState.value = recomputeCanSave(
                    uiState.value.copy(
                        pendingAddedPhotoUrls = event.pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = event.pendingDeletedPhotoUrls,
                    )
                )
            }

            is TaskProofEvent.Cancel -> {

                scope.launch {
                    NavigationEventBus.send(NavigationEvent.CloseTaskProofScreen)
                }
            }

            is TaskProofEvent.Save -> {

                // The payload takes the task id, the description as the proof, and the added
                // photos, all read from the state when the coroutine runs.
                scope.launch {
                    BusinessEventBus.send(
                        BusinessEvent.SaveTaskProof(
                            taskId = uiState.value.taskId,
                            proof = uiState.value.description,
                            pendingAddedPhotoUrls = uiState.value.pendingAddedPhotoUrls,
                        )
                    )
                }
            }
        }
    }
}
