/*
 * Backs a screen where the user enters proof for one punishment: it loads the punishment's
 * requirements once, keeps the input in a single state flow, and turns save and cancel actions
 * into bus events. Every input change goes through recomputeCanSave, so canSave always matches the
 * latest state.
 */
package com.ixdeno.edictagui.screen.punishmentProof

import com.ixdeno.edictacore.data.repository.PunishmentRepository
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PunishmentProofViewModel(
    punishmentId: UUID
) {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others; all work runs on the
     * Main dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val uiState: StateFlow<PunishmentProofUiState>
    private val _uiState = MutableStateFlow(
        PunishmentProofUiState(
            punishmentId = punishmentId
        )
    )

    init {
        // _uiState is declared above this block, so it is already initialized here.
        uiState = _uiState
        scope.launch {
            val repo = PunishmentRepository()
            val punishment = repo.get(punishmentId)
            // When no punishment is found, the state keeps its initial values and canSave is not
            // recomputed.
            if (punishment != null) {
                // Copying the current value keeps any description or photos entered before the
                // load finished.
                val newState = _uiState.value.copy(
                        requiresPhoto = punishment.requiresPhoto,
                        requiresCode = punishment.requiresCode,
                        proofCode = punishment.proofCode
                )
                _uiState.value = recomputeCanSave(newState)
            }
        }
    }

    fun onEvent(event: PunishmentProofEvent) {
        when (event) {
            is PunishmentProofEvent.DescriptionChanged -> {
                val newState = uiState.value.copy(
                    description = event.value
                )
                _uiState.value = recomputeCanSave(newState)
            }
            is PunishmentProofEvent.PhotosGridChanged -> {
                val newState = uiState.value.copy(
                    pendingAddedPhotoUrls = event.pendingAddedPhotoUrls,
                    pendingDeletedPhotoUrls = event.pendingDeletedPhotoUrls
                )
                _uiState.value = recomputeCanSave(newState)
            }
            PunishmentProofEvent.Save -> {
                // The state is read when the coroutine runs, not when the event arrives, and it is
                // not cleared after sending.
                scope.launch {
                    val punishmentId = uiState.value.punishmentId
                    val description = uiState.value.description
                    BusinessEventBus.send(
                        BusinessEvent.SavePunishmentProof(
                            punishmentId = punishmentId,
                            proof = description,
                            pendingAddedPhotoUrls = uiState.value.pendingAddedPhotoUrls
                        )
                    )
                }
            }
            PunishmentProofEvent.Cancel -> {
                scope.launch {
                    NavigationEventBus.send(
                        NavigationEvent.ClosePunishmentProofScreen
                    )
                }
            }
        }
    }

    private fun recomputeCanSave(old: PunishmentProofUiState): PunishmentProofUiState {
        // Only the description, requiresPhoto and pendingAddedPhotoUrls decide this. For example,
        // "  " gives false, "done" without a required photo gives true, and "done" with a required
        // photo needs at least one added URL.
        val canSave = if (old.description.isBlank()) {
            false // false if description is blank
        } else if (!old.requiresPhoto) {
            true // true if only description is entered and photo is not required
        } else {
            old.pendingAddedPhotoUrls.isNotEmpty()
        }
        return old.copy(
            canSave = canSave
        )
    }
}
