/*
 * Saves a task's proof text, then posts a task message, commits the pending proof photos and
 * finally sends TaskProofSuccessful on the result bus. The proof screen is closed before any work
 * starts, so later failures reach the user only through showError dialogs. If the proof save
 * fails, the message and photo steps are skipped. If the photo commit fails, the success event is
 * skipped, but by then the proof is stored and the message has been posted.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

suspend fun saveProofCoroutine(taskId: UUID, proof: String, pendingAddedPhotoUrls: List<String>) {
    NavigationEventBus.send(NavigationEvent.CloseTaskProofScreen)

    val persisted = TaskRepository().saveProof(taskId, proof)
    persisted.exceptionOrNull()?.let { error ->
        showError(
            EdictaSeverity.ERROR,
            "dialog_error",
            error.message ?: "Unknown error",
            "action_ok"
        )
        return
    }

    MessageRepository().createTaskMessageViaRpc(
        "send_task_message",
        taskId,
        "msg_task_proof_subject",
        "msg_task_proof_body"
    )

    // runCatching also catches coroutine cancellation. The handler rethrows it, so cancelling the
    // caller stops this coroutine instead of showing a photo-failure dialog.
    runCatching {
        val persistedPhotoUrls = PhotosUseCase().commitTaskProofPhotos(taskId, pendingAddedPhotoUrls)
        println("###### TasksUseCase.saveTaskProof committed photos: uploaded=${pendingAddedPhotoUrls.size} persistedNow=${persistedPhotoUrls.size}")
    }.onFailure { error ->
        if (error is CancellationException) throw error
        showError(
            EdictaSeverity.ERROR,
            "page_profile_create",
            error.message ?: "Photo upload failed",
            "action_ok"
        )
        return
    }

    BusinessResultEventBus.send(BusinessResultEvent.TaskProofSuccessful)
}
