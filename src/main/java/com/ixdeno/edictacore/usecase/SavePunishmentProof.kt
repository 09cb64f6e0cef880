/*
 * Saves a punishment proof in a fixed order: close the proof screen, store the proof text, post a
 * chat message over RPC, commit the pending photos, then publish the success event. A failing step
 * shows an error dialog and returns, so PunishmentProofSuccessful is sent only when both the text
 * and the photos were saved.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.data.repository.PunishmentRepository
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

suspend fun performSaveProof(
    punishmentId: UUID,
    proof: String,
    pendingAddedPhotoUrls: List<String>
) {
    // The screen closes before anything is saved, so any error appears as a dialog rather than on
    // the proof screen.
    NavigationEventBus.send(NavigationEvent.ClosePunishmentProofScreen)

    val punishmentRepository = PunishmentRepository()
    val result = punishmentRepository.saveProof(punishmentId, proof)

    if (result.isFailure) {
        showError(
            severity = EdictaSeverity.ERROR,
            title = "dialog_error",
            message = result.exceptionOrNull()?.message
                ?: "Unknown error",
            confirmText = "action_ok"
        )
        return
    }

    //send chat message about the punishment proof via RPC
    val messageRepository = MessageRepository()
    // The return value is not inspected, so the flow goes on to the photo commit whatever this
    // call returns.
    messageRepository.createPunishmentMessageViaRpc(
        "send_punishment_message",
        punishmentId,
        "msg_punishment_proof_subject",
        "msg_punishment_proof_body"
    )

    //only at that point, add all photos of the punishment proof to the punishments storage
    try {
        val photosUseCase = PhotosUseCase()
        val addResult = photosUseCase.commitPunishmentProofPhotos(
            punishmentId = punishmentId,
            pendingAddedPhotoUrls = pendingAddedPhotoUrls
        )

        // uploaded counts the pending URLs passed in, and persistedNow is the size of what
        // commitPunishmentProofPhotos returned.
        println(
            "###### [PunishmentsUseCase] savePunishmentProof committed photos: " +
            "uploaded=${pendingAddedPhotoUrls.size} persistedNow=${addResult.size}"
        )
    } catch (e: Throwable) {
        // Cancellation is rethrown, so a cancelled coroutine still stops instead of showing a
        // dialog for it.
        if (e is CancellationException) throw e
        showError(
            severity = EdictaSeverity.ERROR,
            title = "page_profile_create",
            message = e.message ?: "Photo upload failed",
            confirmText = "action_ok"
        )
        return
    }

    //only at the end report the success
    BusinessResultEventBus.send(BusinessResultEvent.PunishmentProofSuccessful)
}
