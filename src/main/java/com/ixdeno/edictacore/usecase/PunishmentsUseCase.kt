package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.AttachmentOwnerType
import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.data.repository.PunishmentRepository
import com.ixdeno.edictacore.data.repository.PunishmentTemplateRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentStatus
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.util.generateProofCode
import io.ktor.client.statement.HttpResponse
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

// Define UseCase class
class PunishmentsUseCase {

    // CLASS INITIALISATION

    // Reference define as a coroutine scope
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Reference the modular repository
    private val punishmentsRepository: PunishmentRepository = PunishmentRepository()

    // METHODS

    // Punishments UseCase method to Load Punishments and send event back to View
    suspend fun loadPunishments(relationId: UUID) {
        // Catching Throwable also catches coroutine cancellation, so a cancelled load sends
        // PunishmentsLoadFailed too.
        try {
            println("###### Usecase -> calling loadPunishments.")
            // call repository's method
            val punishmentsList: List<Punishment> = punishmentsRepository.getPunishments(relationId)
            println("###### loadPunishments loading completed.")
            // on success distribute event to subscribers
            BusinessResultEventBus.send(
                BusinessResultEvent.PunishmentsLoadSuccessful(
                    punishments = punishmentsList
                )
            )
        } catch (throwable: Throwable) {
            // on failure distribute event to subscribers
            BusinessResultEventBus.send(BusinessResultEvent.PunishmentsLoadFailed)
            // The failure is rethrown after the event goes out, so the caller sees the exception
            // as well as the subscribers.
            throw throwable
        }
    }

    // Punishments UseCase method to Save Punishment and send event to view
    fun savePunishment(
        punishment: Punishment,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>,
    ) {

        // generate the repetition dates from the schedule
        val scheduleDates = punishment.schedule.generateRepetitions()
        // If the schedule yields no dates (no timespan: at once or at one time), the punishment is
        // stored as it is, under its own id, so an edit updates its row.
        println("###### TasksUseCase.SaveTask Dates.Size ${scheduleDates.size}")
        if (scheduleDates.isEmpty()) {
            savePunishmentInstance(punishment, existingPhotoUrls, pendingAddedPhotoUrls, pendingDeletedPhotoUrls)
            return
        }


        // savePunishmentInstance for each repetition, with its own proof code if required
        scheduleDates.forEachIndexed { index, localDateTime ->

            val instant = Clock.System.now()

            // Each repetition becomes a one-off schedule with no repeat days and one allowance, so
            // a stored instance never expands into further repetitions.
            val schedule = Schedule(
                startAt = localDateTime,
                startEnd = null,
                repetitions = 1,
                startRandom = false
            )

            // Every instance gets a fresh id, status NEW and its own proof code. All instances get
            // the same photo lists. Each call starts its own coroutine, so instances are stored
            // concurrently in no fixed order. Each one sends its own message, and only the last
            // one sends the close and completion events.
            savePunishmentInstance(
                punishment = Punishment(
                    id = UUID.randomUUID(),
                    relationId = punishment.relationId,
                    subject = punishment.subject,
                    body = punishment.body,
                    status = PunishmentStatus.NEW,
                    createdAt = instant,
                    updatedAt = instant,
                    requiresPhoto = punishment.requiresPhoto,
                    requiresCode = punishment.requiresCode,
                    proofCode = if (punishment.requiresCode) generateProofCode() else null,
                    visibilityUntilStart = punishment.visibilityUntilStart,
                    schedule = schedule,
                ),
                existingPhotoUrls = existingPhotoUrls,
                pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                pendingDeletedPhotoUrls = pendingDeletedPhotoUrls,
                notify = index == scheduleDates.size - 1,
            )
        }
    }

    /**
     * The order is: store, close the screen, send the message, commit photos, then report success.
     * Photos are committed against punishment.id only after the store has succeeded. With notify
     * false the close and completion events are left to another save.
     */
    private fun savePunishmentInstance(
        punishment: Punishment,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>,
        notify: Boolean = true,
    ) {
        // show spinner and request modular repository to store punishment
        showSpinning()

        // launch in the background coroutines
        scope.launch {
            // call repository to store the punishment
            val result: Result<HttpResponse> = punishmentsRepository.store(punishment)

            // send navigation event to close punishment screen
            if (notify) NavigationEventBus.send(NavigationEvent.ClosePunishmentScreen)

            // if operation failed send alert dialog event to view
            if (result.isFailure) {
                // extract error message
                val errorMessage: String = result.exceptionOrNull()?.message ?: "Unknown error"
                // send dialogue event
                showError(
                    severity = EdictaSeverity.ERROR,
                    title = "dialog_error",
                    message = errorMessage,
                    confirmText = "action_ok"
                )
                // When the store fails, no message is sent, no photos are committed and
                // PunishmentSaveCompleted is not sent.
                return@launch

            } else {
                // The message goes out before the photo commit, so it is sent even when the photo
                // commit later fails.
                MessageRepository().createPunishmentMessageViaRpc("send_punishment_message", punishment.id, "msg_punishment_create_subject", "msg_punishment_create_body")
            }

            // commit selected photos back to backend
            try {
                // A photo-commit failure is caught here and shown as a dialog. It does not fail
                // the coroutine, and the stored punishment stays in place.
                val photos: List<String> = PhotosUseCase().commitPunishmentPhotos(
                    punishmentId = punishment.id,
                    existingPhotoUrls = existingPhotoUrls,
                    pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                    pendingDeletedPhotoUrls = pendingDeletedPhotoUrls,
                )

                // debug trace for committed photos
                println("###### [PunishmentsUseCase] savePunishment committed photos: uploaded=${pendingAddedPhotoUrls.size} deleted=${pendingDeletedPhotoUrls.size} persistedNow=${photos.size}")
            } catch (throwable: Throwable) {
                // surface photo-commit failure without crashing save flow.
                val errorMessage: String = throwable.message ?: "Photo upload failed"

                // send dialog event to inform user that photo commit failed.
                showError(
                    severity = EdictaSeverity.ERROR,
                    title = "page_profile_create",
                    message = errorMessage,
                    confirmText = "action_ok"
                )
                // Only the success event is skipped here; the punishment and its message already
                // exist.
                return@launch
            }

            // send success event
            if (notify) BusinessResultEventBus.send(BusinessResultEvent.PunishmentSaveCompleted)
        }
    }

    // Punishments UseCase function to suggest Punishment and send event to view
    suspend fun suggestPunishment(punishment: Punishment) {
        // show spinner and request modular repository to store punishment
        showSpinning()
        // This stores the given punishment as it is, in the caller's coroutine. The schedule is
        // not expanded into repetitions as savePunishment does.
        val result: Result<HttpResponse> = punishmentsRepository.store(punishment)

        // send navigation event to close punishment screen
        NavigationEventBus.send(NavigationEvent.ClosePunishmentScreen)

        // if operation failed send alert dialog event to view
        if (result.isFailure) {
            // extract error message
            val errorMessage: String = result.exceptionOrNull()?.message ?: "Unknown error"
            // send dialogue event
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = errorMessage,
                confirmText = "action_ok"
            )
            return
        } else {
            // The draft keys mark this as a suggestion rather than a created punishment.
            MessageRepository().createPunishmentMessageViaRpc("send_punishment_message", punishment.id, "msg_punishment_draft_create_subject", "msg_punishment_draft_create_body")
        }

        // send success event
        BusinessResultEventBus.send(BusinessResultEvent.PunishmentSaveCompleted)
    }

    // Punishments UseCase function to mark the Punishments of this Relation Id as seen
    suspend fun markPunishmentsAsSeen(relationId: UUID) {
        // Failures are not handled here; if the call throws, the completion event is not sent.
        PunishmentRepository().markPunishmentsAsSeen(relationId)
        BusinessResultEventBus.send(BusinessResultEvent.MarkPunishmentsAsSeenCompleted)
    }

    // Punishments UseCase function to save the punishment proof
    fun saveProof(punishmentId: UUID, pendingAddedPhotoUrls: List<String>, proof: String) {

        // show spinning
        showSpinning()

        // launch coroutine
        scope.launch {
            // performSaveProof takes the proof before the photo list, which is the reverse of
            // saveProof's own parameter order.
            performSaveProof(punishmentId, proof, pendingAddedPhotoUrls)
        }
    }

    // Punishments UseCase function to approve Punishment and send event to view
    suspend fun acceptPunishmentProof(punishmentId: UUID) {
        // Let modular repository set punishment status
        val result: Result<HttpResponse> = PunishmentRepository().setAcceptReject(punishmentId, PunishmentStatus.APPROVED)

        // if operation failed send alert dialog event to view
        if (result.isFailure) {
            // extract error message
            val errorMessage: String = result.exceptionOrNull()?.message ?: "Unknown error"
            // send dialog event
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = errorMessage,
                confirmText = "action_ok"
            )
            return
        } else {
            // The message is sent only after the status change succeeded.
            MessageRepository().createTaskMessageViaRpc("send_punishment_message", punishmentId, "msg_punishment_accept_proof_subject", "msg_punishment_accept_proof_body")
        }

        // send success event
        BusinessResultEventBus.send(BusinessResultEvent.AcceptRejectPunishmentProofSuccessful)
    }

    // Punishments UseCase function to reject Punishment and send event to view
    suspend fun rejectPunishmentProof(punishmentId: UUID) {
        // 51 Let modular repository set punishment status
        val result: Result<HttpResponse> = PunishmentRepository().setAcceptReject(punishmentId, PunishmentStatus.REJECTED)

        // if operation failed send alert dialog event to view
        if (result.isFailure) {
            // extract error message
            val errorMessage: String = result.exceptionOrNull()?.message ?: "Unknown error"
            // send dialog event
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = errorMessage,
                confirmText = "action_ok"
            )
            return
        } else {
            MessageRepository().createTaskMessageViaRpc("send_punishment_message", punishmentId, "msg_punishment_reject_proof_subject", "msg_punishment_reject_proof_body")
        }

        // send success event
        BusinessResultEventBus.send(BusinessResultEvent.AcceptRejectPunishmentProofSuccessful)
    }

    // Punishments UseCase function to redo punishment and send event to view
    suspend fun redoPunishmentProof(punishmentId: UUID) {
        // 57 Let modular repository set punishment status
        val result: Result<HttpResponse> = PunishmentRepository().setAcceptReject(punishmentId, PunishmentStatus.NEW)

        // if operation failed send alert dialog event to view
        if (result.isFailure) {
            // extract error message
            val errorMessage: String = result.exceptionOrNull()?.message ?: "Unknown error"
            // send dialogue event
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = errorMessage,
                confirmText = "action_ok"
            )
            return
        } else {
            // A redo sets the status back to NEW, so the punishment counts as open again.
            MessageRepository().createTaskMessageViaRpc("send_punishment_message", punishmentId, "msg_punishment_redo_proof_subject", "msg_punishment_redo_proof_body")
        }

        // send success event
        BusinessResultEventBus.send(BusinessResultEvent.AcceptRejectPunishmentProofSuccessful)
    }

    //PunishmentTemplates

    // Punishments UseCase Load PunishmentTemplates
    suspend fun loadPunishmentTemplates(profileId: UUID) {
        // Like loadPunishments, a cancelled load also sends the failure event before rethrowing.
        try {
            println("###### Usecase -> calling loadPunishmentTemplates.")
            // Call repo
            val punishmentTemplatesList: List<PunishmentTemplate> = PunishmentTemplateRepository().getPunishmentTemplates(profileId = profileId)
            println("###### loadPunishmentTemplates loading completed.")
            // Send event to subscribers
            BusinessResultEventBus.send(
                BusinessResultEvent.PunishmentTemplatesLoadSuccessful(
                    templates = punishmentTemplatesList
                )
            )
        } catch (throwable: Throwable) {
            // Send event in case of error and rethrow.
            BusinessResultEventBus.send(BusinessResultEvent.PunishmentTemplatesLoadFailed)
            throw throwable
        }
    }

    // Punishments UseCase to Create PunishmentTemplates
    fun savePunishmentTemplate(
        template: PunishmentTemplate,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>,
    ) {
        // show spinner
        showSpinning()

        // START COROUTINE
        scope.launch {
            // This runs on the class scope, so the caller returns before the template is saved.
            performSavePunishmentTemplate(
                template = template,
                existingPhotoUrls = existingPhotoUrls,
                pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                pendingDeletedPhotoUrls = pendingDeletedPhotoUrls,
            )
        }
    }

    // assign directly when there is exactly one relation, otherwise ask for a relation selection
    suspend fun tryAssignTemplate(templateId: UUID) {
        val relations = RelationRepository()
            .getRelations(AppStore.requireProfile().id)

        // With no relations this returns without an event or a dialog. With one relation the
        // template is assigned directly. With several, the view is asked to choose.
        when {
            relations.isEmpty() -> return
            relations.size == 1 -> assignTemplate(templateId, relations)
            else -> BusinessResultEventBus.send(BusinessResultEvent.PunishmentTemplateAssignmentRequiresRelationSelection(templateId = templateId))
        }
    }

    // create a punishment from the template for each relation
    suspend fun assignTemplate(
        templateId: UUID,
        relations: List<Relation>
    ) {
        // The template is read again by id, so a template deleted in the meantime produces the
        // not-found dialog.
        val template = PunishmentTemplateRepository()
            .get(templateId)

        if (template == null) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "PunishmentTemplate not found",
                confirmText = "action_ok"
            )
            return
        }

        // One timestamp is shared by every punishment created in this call.
        val now = Clock.System.now()

        relations.forEach { relation ->

            val punishment = Punishment.fromTemplate(
                template = template,
                relationId = relation.id,
                status = PunishmentStatus.NEW,
                now
            )

            // A failed store shows an error and ends the assignment before any attachment is copied.
            punishmentsRepository.store(punishment).onFailure { t ->
                showError(EdictaSeverity.ERROR, "dialog_error", t.message ?: "Unknown error", "action_ok")
                return
            }

            // copy attachments to new punishment
            AttachmentRepository().copyAttachments(
                sourceOwnerType = AttachmentOwnerType.PUNISHMENTTEMPLATE,
                sourceOwnerId = template.id,
                targetOwnerType = AttachmentOwnerType.PUNISHMENT_ASSIGNMENT,
                targetOwnerId = punishment.id
            )
        }

        // The success event is sent once, after all relations have been processed.
        BusinessResultEventBus.send(BusinessResultEvent.PunishmentTemplateAssignmentSuccessful)
    }

    suspend fun assignTemplates(
        templateId: UUID,
        profileIds: List<UUID>
    ) {
        val relationRepo = RelationRepository()

        // Profiles without a relation are dropped silently. The error is shown only when none of
        // them has one.
        val relations = profileIds.mapNotNull { profileId ->
            relationRepo.getForPartner(profileId)
        }

        if (relations.isEmpty()) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "No relations found for selected profiles",
                confirmText = "action_ok"
            )
            return
        }

        // The template's existence is checked inside assignTemplate, not here.
        assignTemplate(templateId, relations)
    }

    // load the punishment templates of the bazar
    suspend fun loadBazarPunishments() {
        try {
            val punishmentTemplatesList: List<PunishmentTemplate> = PunishmentTemplateRepository().getBazarPunishmentTemplates()

            BusinessResultEventBus.send(
                BusinessResultEvent.BazarPunishmentsLoadSuccessful(
                    templates = punishmentTemplatesList
                )
            )
        } catch (throwable: Throwable) {
            // Send event in case of error and rethrow.
            BusinessResultEventBus.send(BusinessResultEvent.BazarPunishmentsLoadFailed)
            throw throwable
        }
    }

    suspend fun deletePunishment(punishmentId: UUID) {
        val result: Result<HttpResponse> = PunishmentRepository().delete(punishmentId)

        if (result.isSuccess) {
            BusinessResultEventBus.send(
                BusinessResultEvent.PunishmentDeleteSuccessful
            )
        } else {
            // A failed delete produces both a dialog and PunishmentDeleteFailed.
            val errorMessage = result.exceptionOrNull()?.message ?: "Unknown error"

            // send dialogue event
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = errorMessage,
                confirmText = "action_ok"
            )

            BusinessResultEventBus.send(
                BusinessResultEvent.PunishmentDeleteFailed
            )
        }
    }

    suspend fun deletePunishmentTemplate(templateId: UUID) {
        val result: Result<Unit> = PunishmentTemplateRepository().delete(templateId)

        if (result.isSuccess) {
            BusinessResultEventBus.send(
                BusinessResultEvent.PunishmentTemplateDeleteSuccessful
            )
        } else {
            val errorMessage = result.exceptionOrNull()?.message ?: "Unknown error"

            // send dialogue event
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = errorMessage,
                confirmText = "action_ok"
            )

            BusinessResultEventBus.send(
                BusinessResultEvent.PunishmentTemplateDeleteFailed
            )
        }
    }

    suspend fun importFromBazar(punishmentTemplateId: UUID) {
        // A missing template ends the import silently, with no dialog and no event.
        val bazarTemplate = PunishmentTemplateRepository().get(punishmentTemplateId)
            ?: return

        // The copy is marked as not in the bazar. Attachments are then copied from the bazar
        // template's id to the copy's id.
        val privateTemplate = PunishmentTemplate.fromTemplate(
            template = bazarTemplate,
            published = false,
        )
        // A failed store shows an error and ends the import before any attachment is copied.
        PunishmentTemplateRepository().store(template = privateTemplate).onFailure { t ->
            showError(EdictaSeverity.ERROR, "dialog_error", t.message ?: "Unknown error", "action_ok")
            return
        }

        // copy attachments to new punishment template
        AttachmentRepository().copyAttachments(
            sourceOwnerType = AttachmentOwnerType.PUNISHMENTTEMPLATE,
            sourceOwnerId = bazarTemplate.id,
            targetOwnerType = AttachmentOwnerType.PUNISHMENTTEMPLATE,
            targetOwnerId = privateTemplate.id
        )

        BusinessResultEventBus.send(BusinessResultEvent.PunishmentImportFromBazarSuccessful)
    }

    suspend fun publishTemplate(templateId: UUID, status: Boolean) {
        val template = PunishmentTemplateRepository().get(templateId)
        if (template == null) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Publish Punishment failed",
                "action_ok"
            )
            hideSpinning()
            return
        }

        // The fetched template is changed in place before it is stored back.
        template.isPublished = status

        val result = PunishmentTemplateRepository().store(template)
        if (result.isFailure) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Publish Punishment failed",
                "action_ok"
            )
            return
        } else {
            BusinessResultEventBus.send(BusinessResultEvent.PunishmentPublishSuccessful)
        }

    }

    suspend fun acceptRejectSuggestion(punishmentId: UUID, status: Boolean) {
        if (!status) {
            // Rejection sends the message and PunishmentSuggestionRejected even if the delete
            // failed; deletePunishment reports its own failure separately.
            deletePunishment(punishmentId)
            MessageRepository().createPunishmentMessageViaRpc("send_punishment_message", punishmentId, "msg_punishment_draft_reject_subject", "msg_punishment_draft_reject_body")
            BusinessResultEventBus.send(BusinessResultEvent.PunishmentSuggestionRejected)
        } else {
            // Acceptance turns the suggested punishment into a template and then deletes the
            // suggestion.
            val punishment = PunishmentRepository().get(punishmentId)

            if (punishment == null) {
                showError(
                    EdictaSeverity.ERROR,
                    "dialog_error",
                    "Punishment Suggestion Rejection failed",
                    "action_ok"
                )
                hideSpinning()
                return
            }

            val newPunishmentTemplate = PunishmentTemplate.fromPunishment(punishment)
            val result = PunishmentTemplateRepository().store(newPunishmentTemplate)
            if (result.isFailure) {
                showError(
                    EdictaSeverity.ERROR,
                    "dialog_error",
                    "Punishment Suggestion Acceptance failed",
                    "action_ok"
                )
                return
            } else {
                // The suggestion is deleted only after the template was stored, so a failed store
                // leaves the suggestion intact.
                deletePunishment(punishmentId)
                MessageRepository().createPunishmentMessageViaRpc("send_punishment_message", punishment.id, "msg_punishment_draft_accept_subject", "msg_punishment_draft_accept_body")
                BusinessResultEventBus.send(BusinessResultEvent.PunishmentSuggestionAccepted)
            }
        }
    }

    suspend fun trySuggestTemplate(templateId: UUID) {
        val relations = RelationRepository().getRelations(AppStore.requireProfile().id)

        // Only exactly one relation leads to a suggestion. With zero or several relations nothing
        // happens and no event is sent.
        when {
            relations.isEmpty() -> return
            relations.size == 1 -> suggestTemplate(templateId, relations)
        }
    }

    suspend fun suggestTemplate(
        templateId: UUID,
        relations: List<Relation>
    ) {
        val template = PunishmentTemplateRepository()
            .get(templateId)

        if (template == null) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "PunishmentTemplate not found",
                confirmText = "action_ok"
            )
            return
        }

        val now = Clock.System.now()

        relations.forEach { relation ->

            val punishment = Punishment.fromTemplate(
                template = template,
                relationId = relation.id,
                status = PunishmentStatus.DRAFT,
                now
            )

            // Suggested punishments are stored as DRAFT. As in assignTemplate, a failed store shows
            // an error and ends the suggestion before any attachment is copied.
            punishmentsRepository.store(punishment).onFailure { t ->
                showError(EdictaSeverity.ERROR, "dialog_error", t.message ?: "Unknown error", "action_ok")
                return
            }

            // copy attachments to new punishment
            AttachmentRepository().copyAttachments(
                sourceOwnerType = AttachmentOwnerType.PUNISHMENTTEMPLATE,
                sourceOwnerId = template.id,
                targetOwnerType = AttachmentOwnerType.PUNISHMENT_ASSIGNMENT,
                targetOwnerId = punishment.id
            )
        }

        BusinessResultEventBus.send(BusinessResultEvent.PunishmentTemplateSuggestionSuccessful)
    }
}
