/*
 * Saves a punishment template and then reconciles its photos. The template record is stored first,
 * and the punishment screen is closed whatever the outcome. The photo commit then runs with the
 * template id and the existing, added and deleted URL lists. A failed store or a thrown commit
 * shows an error dialog and returns early, so PunishmentTemplateSaveCompleted is sent only after
 * both succeed.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.PunishmentTemplateRepository
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus

suspend fun performSavePunishmentTemplate(
    template: PunishmentTemplate,
    existingPhotoUrls: List<String>,

    pendingAddedPhotoUrls: List<String>,
    pendingDeletedPhotoUrls: List<String>
) {
    println("###### RulesUseCase.saveRuleTemplate called with $template")
    val punishmentTemplateRepository = PunishmentTemplateRepository()
    val result = punishmentTemplateRepository.store(template)

    // Sent after the store but before its result is checked, so the screen also closes on failure
    // and the error appears as a dialog.
    NavigationEventBus.send(NavigationEvent.ClosePunishmentScreen)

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

    try {
        val photosUseCase = PhotosUseCase()
        // Keyed by template.id, so the photo changes attach to the record just stored; any
        // Throwable from this call is caught below and shown as a dialog.
        val commitResult = photosUseCase.commitPunishmentTemplatePhotos(
            punishmentTemplateId = template.id,
            existingPhotoUrls = existingPhotoUrls,

            pendingAddedPhotoUrls = pendingAddedPhotoUrls,
            pendingDeletedPhotoUrls = pendingDeletedPhotoUrls
        )

        println(
            "###### [PunishmentsUseCase] savePunishmentTemplate committed photos: " +
                "uploaded=${pendingAddedPhotoUrls.size} deleted=${pendingDeletedPhotoUrls.size} persistedNow=${commitResult.size}"
        )
    } catch (e: Throwable) {
        showError(
            severity = EdictaSeverity.ERROR,
            title = "page_profile_create",
            message = e.message ?: "Photo upload failed",
            confirmText = "action_ok"
        )
        return
    }

    BusinessResultEventBus.send(BusinessResultEvent.PunishmentTemplateSaveCompleted)
}
