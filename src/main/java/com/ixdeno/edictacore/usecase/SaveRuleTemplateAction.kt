/*
 * Stores a rule template, closes the rule screen, and then commits the template's photo changes.
 * If storing fails, an error dialog is shown and nothing else happens; otherwise the photo lists
 * go to PhotosUseCase, and the completion event is sent only when that commit also succeeds. The
 * close navigation is sent before either outcome is known, so the screen closes even when an error
 * dialog follows.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.RuleTemplateRepository
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus

/**
 * Holds one save request: the template plus the photo URLs already stored, waiting to be uploaded,
 * and waiting to be deleted.
 */
internal class SaveRuleTemplateAction(
    private val template: RuleTemplate,
    private val existingPhotoUrls: List<String>,
    private val pendingAddedPhotoUrls: List<String>,
    private val pendingDeletedPhotoUrls: List<String>,
) {

    suspend fun saveRuleTemplate() {

        println("###### RulesUseCase.saveRuleTemplate called with $template")

        val repo = RuleTemplateRepository()

        val result = repo.store(template)

        NavigationEventBus.send(NavigationEvent.CloseRuleScreen)

        if (result.isFailure) {

            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = result.exceptionOrNull()?.message ?: "Unknown error",
                confirmText = "action_ok",
            )
        } else {
            // A thrown photo commit shows its own dialog and returns early, skipping
            // RuleTemplateSaveCompleted; nothing here undoes the already stored template.
            try {
                val photoUseCase = PhotosUseCase()
                val persistedUrls = photoUseCase.commitRuleTemplatePhotos(
                    ruleTemplateId = template.id,
                    existingPhotoUrls = existingPhotoUrls,
                    pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                    pendingDeletedPhotoUrls = pendingDeletedPhotoUrls,
                )

                println(
                    "###### [RulesUseCase] saveRuleTemplate committed photos: " +
                            "uploaded=${pendingAddedPhotoUrls.size} deleted=${pendingDeletedPhotoUrls.size} persistedNow=${persistedUrls.size}"
                )

            } catch (e: Throwable) {
                showError(
                    severity = EdictaSeverity.ERROR,
                    title = "page_profile_create",
                    message = e.message ?: "Photo upload failed",
                    confirmText = "action_ok",
                )
                return
            }
            BusinessResultEventBus.send(
                BusinessResultEvent.RuleTemplateSaveCompleted
            )
        }

    }
}
