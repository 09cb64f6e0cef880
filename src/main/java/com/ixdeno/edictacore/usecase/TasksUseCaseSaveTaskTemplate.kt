/*
 * Stores a task template, closes the task screen and then commits its photo changes against the
 * template's id: the existing, newly added and deleted URL lists. On success it sends
 * TaskTemplateSaveCompleted. The screen closes only after store returns, and it closes whether or
 * not the store succeeded. A store failure shows an error and skips the photo work. A photo
 * failure shows an error and skips the completion event.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.TaskTemplateRepository
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus

suspend fun saveTaskTemplate(
    template: TaskTemplate,
    existingPhotoUrls: List<String>,
    pendingAddedPhotoUrls: List<String>,
    pendingDeletedPhotoUrls: List<String>
){
    println("###### TasksUseCase.saveTaskTemplate called with $template")
    val result = TaskTemplateRepository().store(template)

    NavigationEventBus.send(NavigationEvent.CloseTaskScreen)
    result.exceptionOrNull()?.let { error ->
        showError(
            EdictaSeverity.ERROR,
            "dialog_error",
            error.message ?: "Unknown error",
            "action_ok"
        )
        return
    }

    // Every exception thrown during the photo commit, cancellation included, is caught here. It
    // becomes an error dialog followed by an early return.
    runCatching {
        val persistedPhotoUrls = PhotosUseCase().commitTaskTemplatePhotos(
            template.id,
            existingPhotoUrls,
            pendingAddedPhotoUrls,
            pendingDeletedPhotoUrls
        )
        println("###### TasksUseCase.saveTaskTemplate committed photos: uploaded=${pendingAddedPhotoUrls.size} deleted=${pendingDeletedPhotoUrls.size} persistedNow=${persistedPhotoUrls.size}")
    }.onFailure { error ->
        showError(
            EdictaSeverity.ERROR,
            "page_profile_create",
            error.message ?: "Photo upload failed",
            "action_ok"
        )
        return
    }

    BusinessResultEventBus.send(BusinessResultEvent.TaskTemplateSaveCompleted)
}
