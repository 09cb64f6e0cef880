/*
 * Coordinates task and task-template work between the screens and the repositories. It loads
 * lists, stores and deletes tasks and templates, moves tasks through proof and suggestion states,
 * assigns templates to relations and creates instances of recurring schedules. Outcomes go out as
 * BusinessResultEvent or NavigationEvent messages, and errors appear as showError dialogs; no
 * method returns a value. Suspend methods run in the caller's coroutine. saveTaskInstance,
 * saveProof and saveTaskTemplate launch in the class's own scope and return at once.
 * CreateNewScheduledInstances passes each SCHEDULE_ACTIVE task to handleScheduledRecurrence, which
 * uses computeNextRecurrence to find the next future start, records it in lastScheduled and saves
 * one NEW instance through saveTask.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.AttachmentOwnerType
import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.data.repository.TaskTemplateRepository
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.util.daysInMonth
import com.ixdeno.edictacore.util.generateProofCode

import java.util.UUID

import kotlin.time.ExperimentalTime
import kotlin.time.Instant

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Its only state is the coroutine scope and one shared repository, so each call works on what the
 * repositories return at that moment.
 */
class TasksUseCase {
    /**
     * The SupervisorJob keeps one failed launched coroutine from cancelling the scope or sibling
     * saves. Dispatchers.Default runs them off the caller's thread. Nothing in the class cancels
     * this scope, so launched work outlives the call that started it.
     */
    private val scope : CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Shared by loadTasks, saveTaskInstance, suggestTask, the template assign and suggest loops
     * and the recurrence code. Several other methods build a new TaskRepository for each call
     * instead.
     */
    private val tasksRepository = TaskRepository()

    /**
     * Reports through events instead of returning the list: TasksLoadSuccessful carries the loaded
     * tasks. Any throw, coroutine cancellation included, first sends TasksLoadFailed and is then
     * rethrown, so the caller must still handle it.
     */
    suspend fun loadTasks(relationId: UUID) {
        try {
            println("###### Usecase -> calling loadTasks.")
            val taskList = tasksRepository.getTasks(relationId)
            println("###### loadTasks loading completed.")
            BusinessResultEventBus.send(BusinessResultEvent.TasksLoadSuccessful(taskList))
        }
        catch (e: Throwable)
        {
            BusinessResultEventBus.send(BusinessResultEvent.TasksLoadFailed)
            throw e
        }
    }

    /**
     * Chooses one of three paths by repeatType and schedule.repetitions. A task with any
     * repeatType other than NONE is stored once as a SCHEDULE_ACTIVE schedule, from which
     * handleScheduledRecurrence later makes instances; notify is not passed on that path, so the
     * save uses the default of true. With NONE and one repetition, the task is stored unchanged.
     * With NONE and more repetitions, the task itself is never stored; one new single-start task
     * is built for each generated date.
     */
    @OptIn(ExperimentalTime::class)
    fun saveTask(task: Task, existingPhotoUrls: List<String>, pendingAddedPhotoUrls: List<String>, pendingDeletedPhotoUrls: List<String>, notify: Boolean = true) {
        // repeating tasks are saved once as an active schedule
        if (task.repeatType != RepeatType.NONE){
            saveTaskInstance(
                task = task.copy(status = TaskStatus.SCHEDULE_ACTIVE),
                existingPhotoUrls = existingPhotoUrls,
                pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                pendingDeletedPhotoUrls = pendingDeletedPhotoUrls
            )
            return
        }

        // this is a non repetitive task so we can just save it as is
        if (task.schedule.repetitions == 1){
            saveTaskInstance(task = task, existingPhotoUrls = existingPhotoUrls, pendingAddedPhotoUrls = pendingAddedPhotoUrls, pendingDeletedPhotoUrls = pendingDeletedPhotoUrls, notify = notify)
            return
        }

        // this is a repetitive schedule so we need to generate the dates first and then create new instances for them before saving them
        val startDates = task.schedule.generateRepetitions()
        println("###### TasksUseCase.SaveTask Dates.Size " + startDates.size)
        for ((index, date) in startDates.withIndex()) {
            val now = kotlin.time.Clock.System.now()  // now in UTC
            val newStart = date
            // One repetition, no startEnd and no random start, so when saveTaskInstance receives
            // this task it is a plain single task.
            val newSchedule = Schedule(
                startAt = newStart,
                startEnd = null,
                repetitions = 1,
                startRandom = false
            )

            // Copies the content and proof settings, but gives each task a fresh id, NEW status
            // and an empty Repetition. When requiresCode is set, each task also gets its own code
            // from generateProofCode instead of sharing one.
            val newTask = Task(
                id = UUID.randomUUID(),
                relationId = task.relationId,
                subject = task.subject,
                body = task.body,
                status = TaskStatus.NEW,
                updatedAt = now,
                createdAt = now,
                readAt = null,
                requiresPhoto = task.requiresPhoto,
                requiresCode = task.requiresCode,
                objectId = task.objectId,
                objectType = task.objectType,
                startAfterSeen = task.startAfterSeen,
                maxDuration = task.maxDuration,
                proofCode = if (task.requiresCode) generateProofCode() else null,
                visibilityUntilStart = task.visibilityUntilStart,
                schedule = newSchedule,
                repetition = Repetition()
            )
            // Only the last index carries the caller's notify. For three dates, indexes 0 and 1
            // save with notify false and index 2 with notify, so the screen closes and
            // TaskSaveCompleted fires at most once. Each call launches its own coroutine, so the
            // saves are not awaited one after another. The same photo lists are committed under
            // each new task's id.
            saveTaskInstance(task = newTask, existingPhotoUrls = existingPhotoUrls, pendingAddedPhotoUrls = pendingAddedPhotoUrls, pendingDeletedPhotoUrls = pendingDeletedPhotoUrls, notify = notify && index == startDates.size - 1)
        }
    }

    /**
     * Runs in the class scope and returns at once. The order is: store the task, close the screen,
     * then on success send the message, commit photos, and report TaskSaveCompleted. With notify
     * false the close-screen and save-completed events are left to another save.
     */
    private fun saveTaskInstance(task: Task, existingPhotoUrls: List<String>, pendingAddedPhotoUrls: List<String>, pendingDeletedPhotoUrls: List<String>, notify: Boolean = true){
        // showSpinning runs on the caller's thread before the launch. Each branch of the launched
        // block that completes normally calls hideSpinning itself.
        showSpinning()
        scope.launch{

            // first we save the task
            val result = tasksRepository.store(task)
            // The close is sent before the result is checked. With notify true, the task screen
            // therefore closes on failure as well, and the error dialog follows it.
            if (notify) NavigationEventBus.send(NavigationEvent.CloseTaskScreen)
            if (result.isFailure) {
                val error = result.exceptionOrNull()
                val message = error?.message ?: "Unknown error"
                showError(
                    severity = EdictaSeverity.ERROR,
                    title = "dialog_error",
                    message = message,
                    confirmText = "action_ok"
                )
                hideSpinning()
            } else {
                // The create message is made only after a successful store. It comes before the
                // photo commit, so a photo failure below leaves both the stored task and the sent
                // message in place.
                val messageRepository = MessageRepository()
                messageRepository.createTaskMessageViaRpc(
                    rpc = "send_task_message",
                    taskId = task.id,
                    title = "msg_task_create_subject",
                    body = "msg_task_create_body"
                )
                // then we save new photos and delete removed photos
                try {
                    // commitTaskPhotos receives all three lists and returns the paths persisted
                    // now. Any throw turns into an error dialog; the spinner is hidden and the
                    // coroutine ends without TaskSaveCompleted.
                    val uploadedPhotoPaths = PhotosUseCase().commitTaskPhotos(
                        taskId = task.id,
                        existingPhotoUrls = existingPhotoUrls,
                        pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = pendingDeletedPhotoUrls
                    )
                    println("###### TasksUseCase.saveTaskInstance committed photos: uploaded=${pendingAddedPhotoUrls.size} deleted=${pendingDeletedPhotoUrls.size} persistedNow=${uploadedPhotoPaths.size}")
                } catch (e: Throwable) {
                    showError(
                        severity = EdictaSeverity.ERROR,
                        title = "page_profile_create",
                        message = e.message ?: "Photo upload failed",
                        confirmText = "action_ok"
                    )
                    hideSpinning()
                    return@launch
                }

                hideSpinning()
                // With notify false, a successful save ends without any event.
                if (notify) BusinessResultEventBus.send(BusinessResultEvent.TaskSaveCompleted)
            }
        }
    }

    /**
     * Runs in the caller's coroutine, unlike saveTask, so it returns only after the store and the
     * message. CloseTaskScreen is sent whatever the store result. A failure shows a dialog and
     * sends no result event. A success creates a draft-creation message and sends
     * TaskSaveCompleted, the same event that saveTask uses.
     */
    suspend fun suggestTask(task: Task){

        showSpinning()
        val saveResult = tasksRepository.store(task)
        NavigationEventBus.send(NavigationEvent.CloseTaskScreen)
        if (saveResult.isFailure) {
            val error = saveResult.exceptionOrNull()
            val message = error?.message ?: "Unknown error"
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = message,
                confirmText = "action_ok"
            )
        } else {

            val messageRepository = MessageRepository()
            messageRepository.createTaskMessageViaRpc(
                rpc = "send_task_message",
                taskId = task.id,
                title = "msg_task_draft_create_subject",
                body = "msg_task_draft_create_body"
            )
            BusinessResultEventBus.send(BusinessResultEvent.TaskSaveCompleted)
        }
    }

    /**
     * Sends MarkTasksAsSeenCompleted once markTasksAsSeen returns for the relation. That call's
     * return value is not read, and a throw skips the event and reaches the caller.
     */
    suspend fun narkTasksAsSeen(
        relationId: UUID
    ) {
        val taskRepository = TaskRepository()
        taskRepository.markTasksAsSeen(relationId)
        BusinessResultEventBus.send(BusinessResultEvent.MarkTasksAsSeenCompleted)
    }

    /**
     * Shows the spinner and returns at once while saveProofCoroutine runs in the class scope. That
     * method takes proof before the photo list, the reverse of this signature, so keep the
     * arguments matched when either one changes.
     */
    fun saveProof(taskId: UUID, pendingAddedPhotoUrls: List<String>, proof: String) {
        showSpinning()
        scope.launch {
            saveProofCoroutine(taskId, proof, pendingAddedPhotoUrls)
        }
    }

    /**
     * Sets the task to APPROVED through setAcceptReject. On success it creates a proof-accepted
     * message and sends AcceptRejectTaskProofSuccessful; on failure it shows only a dialog and
     * sends no event.
     */
    suspend fun acceptTaskProof(taskId: UUID)
    {
        val taskRepository = TaskRepository()
        val result = taskRepository.setAcceptReject(taskId, TaskStatus.APPROVED)
        if (result.isFailure) {
            val error = result.exceptionOrNull()
            val message = error?.message ?: "Unknown error"
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = message,
                confirmText = "action_ok"
            )
        } else {
            val messageRepository = MessageRepository()
            messageRepository.createTaskMessageViaRpc(
                rpc = "send_task_message",
                taskId = taskId,
                title = "msg_task_accept_proof_subject",
                body = "msg_task_accept_proof_body"
            )
            BusinessResultEventBus.send(BusinessResultEvent.AcceptRejectTaskProofSuccessful)
        }
    }

    /**
     * Same flow as acceptTaskProof, with REJECTED and the reject texts. It sends the same
     * AcceptRejectTaskProofSuccessful event, so listeners cannot tell accept from reject by the
     * event alone.
     */
    suspend fun rejectTaskProof(taskId: UUID)
    {
        val taskRepository = TaskRepository()
        val result = taskRepository.setAcceptReject(taskId, TaskStatus.REJECTED)
        if (result.isFailure) {
            val error = result.exceptionOrNull()
            val message = error?.message ?: "Unknown error"
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = message,
                confirmText = "action_ok"
            )
        } else {
            val messageRepository = MessageRepository()
            messageRepository.createTaskMessageViaRpc(
                rpc = "send_task_message",
                taskId = taskId,
                title = "msg_task_reject_proof_subject",
                body = "msg_task_reject_proof_body"
            )
            BusinessResultEventBus.send(BusinessResultEvent.AcceptRejectTaskProofSuccessful)
        }
    }

    /**
     * Same flow again, but it sets the task back to NEW, uses the redo texts and also ends in
     * AcceptRejectTaskProofSuccessful.
     */
    suspend fun redoTaskProof(taskId: UUID)
    {
        val taskRepository = TaskRepository()
        val result = taskRepository.setAcceptReject(taskId, TaskStatus.NEW)
        if (result.isFailure) {
            val error = result.exceptionOrNull()
            val message = error?.message ?: "Unknown error"
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = message,
                confirmText = "action_ok"
            )
        } else {
            val messageRepository = MessageRepository()
            messageRepository.createTaskMessageViaRpc(
                rpc = "send_task_message",
                taskId = taskId,
                title = "msg_task_redo_proof_subject",
                body = "msg_task_redo_proof_body"
            )
            BusinessResultEventBus.send(BusinessResultEvent.AcceptRejectTaskProofSuccessful)
        }
    }


    /**
     * Same load pattern as loadTasks for one profile's templates: TaskTemplatesLoadSuccessful with
     * the list, or TaskTemplatesLoadFailed followed by a rethrow.
     */
    suspend fun loadTaskTemplates(profileId: UUID) {
        try {
            println("###### Usecase -> calling loadTasks.")
            val taskTemplatesList = TaskTemplateRepository().getTaskTemplates(profileId)
            println("###### loadTaskTemplates loading completed.")
            BusinessResultEventBus.send(BusinessResultEvent.TaskTemplatesLoadSuccessful(taskTemplatesList))
        }
        catch (e: Throwable)
        {
            BusinessResultEventBus.send(BusinessResultEvent.TaskTemplatesLoadFailed)
            throw e
        }
    }

    /**
     * Launches in the class scope and returns at once. Unlike saveTaskInstance, it closes no
     * screen and creates no message. A store failure shows a dialog and skips the photos. A photo
     * failure shows a dialog and skips TaskTemplateSaveCompleted, while the template stays stored.
     */
    fun saveTaskTemplate(template: TaskTemplate, existingPhotoUrls: List<String>, pendingAddedPhotoUrls: List<String>, pendingDeletedPhotoUrls: List<String>) {
        // first we save the template
        showSpinning()
        scope.launch{
            val result = TaskTemplateRepository().store(template)
            if (result.isFailure) {
                val error = result.exceptionOrNull()
                val message = error?.message ?: "Unknown error"
                showError(
                    severity = EdictaSeverity.ERROR,
                    title = "dialog_error",
                    message = message,
                    confirmText = "action_ok"
                )
            } else {
                // then we save new photos and delete removed photos
                try {
                    val uploadedPhotoPaths = PhotosUseCase().commitTaskTemplatePhotos(
                        taskTemplateId = template.id,
                        existingPhotoUrls = existingPhotoUrls,
                        pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = pendingDeletedPhotoUrls
                    )
                    println("###### TasksUseCase.saveTaskTemplate committed photos: uploaded=${pendingAddedPhotoUrls.size} deleted=${pendingDeletedPhotoUrls.size} persistedNow=${uploadedPhotoPaths.size}")
                } catch (e: Exception) {
                    showError(
                        severity = EdictaSeverity.ERROR,
                        title = "page_profile_create",
                        message = e.message ?: "Photo upload failed",
                        confirmText = "action_ok"
                    )
                    return@launch
                }

                BusinessResultEventBus.send(BusinessResultEvent.TaskTemplateSaveCompleted)
            }
        }
    }

    /**
     * With no relations it returns with no dialog and no event. With two or more it assigns
     * nothing itself; the selection event carries only the template id.
     */
    suspend fun tryAssignTemplate(templateId: UUID) {

        // first we check if there are multiple relations and prompt user for which to assign to, or just assign to the single relation if only one exists
        val autor = AppStore.requireProfile()
        val relations = RelationRepository().getRelations(autor.id)
        if (relations.isEmpty()) return
        if (relations.size == 1) {
            assignTemplate(templateId, relations)
            return
        }

        // if there are multiple relations we need to prompt user for which to assign the template to, so we send the BusinessResultEvent to show a selection dialog
        BusinessResultEventBus.send(BusinessResultEvent.TaskTemplateAssignmentRequiresRelationSelection(templateId))
        return
    }

    /**
     * Builds one NEW task per relation from the template, all from the same now, and copies the
     * template's attachments to each one. TaskTemplateAssignmentSuccessful is sent only after
     * every relation has been handled. A missing template gives a dialog and creates no task.
     */
    suspend fun assignTemplate(templateId: UUID, relations: List<Relation>) {
        val template = TaskTemplateRepository().get(templateId)
        if (template != null) {

            val now = kotlin.time.Clock.System.now()
            // Relations are handled one after another. If a later store fails, the tasks and
            // attachments already made for earlier relations stay in place.
            for (relation in relations) {
                val newTask = Task.fromTemplate(
                    template = template,
                    relationId = relation.id,
                    status = TaskStatus.NEW,
                    now = now
                )
                // A failed store shows an error and ends the assignment before the success event
                // below.
                val storeResult = tasksRepository.store(newTask)
                if (storeResult.isFailure) {
                    showError(
                        severity = EdictaSeverity.ERROR,
                        title = "dialog_error",
                        message = storeResult.exceptionOrNull()?.message ?: "Unknown error",
                        confirmText = "action_ok"
                    )
                    return
                }
                // Attachments are copied to the new task's id as TASK_ASSIGNMENT, and only after
                // that task's store has succeeded.
                AttachmentRepository().copyAttachments(
                    sourceOwnerType = AttachmentOwnerType.TASKTEMPLATE,
                    sourceOwnerId = template.id,
                    targetOwnerType = AttachmentOwnerType.TASK_ASSIGNMENT,
                    targetOwnerId = newTask.id
                )
            }

            BusinessResultEventBus.send(BusinessResultEvent.TaskTemplateAssignmentSuccessful)
        } else {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "TaskTemplate not found",
                confirmText = "action_ok"
            )
        }
    }

    /**
     * Profile ids for which getForPartner finds no relation are dropped without a message; the
     * error shows only when none are left. Example: with three ids, one of them without a
     * relation, the template is assigned to the other two.
     */
    suspend fun assignTemplates(templateId: UUID, profileIds: List<UUID>) {

        // map profileIds to relations and then call assignTemplate
        val relationRepository = RelationRepository()
        val relations = mutableListOf<Relation>()
        for (profileId in profileIds) {
            val relation = relationRepository.getForPartner(profileId)
            if (relation != null) {
                relations.add(relation)
            }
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
        assignTemplate(templateId, relations)
    }

    /**
     * Same load pattern for the public template list: BazarTasksLoadSuccessful, or
     * BazarTasksLoadFailed followed by a rethrow.
     */
    suspend fun loadBazarTasks() {
        try {
            val taskTemplatesList = TaskTemplateRepository().getBazarTaskTemplates()
            BusinessResultEventBus.send(BusinessResultEvent.BazarTasksLoadSuccessful(taskTemplatesList))
        }
        catch (e: Throwable)
        {
            BusinessResultEventBus.send(BusinessResultEvent.BazarTasksLoadFailed)
            throw e
        }
    }

    /**
     * Shows a dialog and sends TaskDeleteFailed on failure, and sends TaskDeleteSuccessful
     * otherwise. acceptRejectSuggestion calls this, so its delete outcome also reaches listeners
     * as these events.
     */
    suspend fun deleteTask(taskId: UUID) {
        // first we delete the task
        val result = TaskRepository().delete(taskId)
        if (result.isFailure) {
            val error = result.exceptionOrNull()
            val message = error?.message ?: "Unknown error"
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = message,
                confirmText = "action_ok"
            )
                BusinessResultEventBus.send(BusinessResultEvent.TaskDeleteFailed)
        } else {
           BusinessResultEventBus.send(BusinessResultEvent.TaskDeleteSuccessful)
        }
    }

    /**
     * Same shape as deleteTask, with the template delete events.
     */
    suspend fun deleteTaskTemplate(templateId: UUID) {
        // first we delete the template
        val result = TaskTemplateRepository().delete(templateId)
        if (result.isFailure) {
            val error = result.exceptionOrNull()
            val message = error?.message ?: "Unknown error"
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = message,
                confirmText = "action_ok"
            )
            BusinessResultEventBus.send(BusinessResultEvent.TaskTemplateDeleteFailed)
        } else {
            BusinessResultEventBus.send(BusinessResultEvent.TaskTemplateDeleteSuccessful)
        }
    }

    /**
     * Copies a public template into a new template with published set to false. A missing source
     * returns with no dialog and no event. The clone's attachments are copied from the source's id
     * to the clone's id.
     */
    suspend fun importFromBazar(taskTemplateId: UUID)
    {
        val taskTemplateRepo = TaskTemplateRepository()
        val template = taskTemplateRepo.get(taskTemplateId) ?: return
        val clonedTemplate = TaskTemplate.fromTemplate(template = template, published = false)
        // The clone is stored and its result checked before the attachments are copied
        // onto its id.
        val storeResult = TaskTemplateRepository().store(clonedTemplate)
        if (storeResult.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = storeResult.exceptionOrNull()?.message ?: "Unknown error",
                confirmText = "action_ok"
            )
            return
        }

        // now copy attachments from the original template to the cloned one
        AttachmentRepository().copyAttachments(
            sourceOwnerType = AttachmentOwnerType.TASKTEMPLATE,
            sourceOwnerId = template.id,
            targetOwnerType = AttachmentOwnerType.TASKTEMPLATE,
            targetOwnerId = clonedTemplate.id
        )
        BusinessResultEventBus.send(BusinessResultEvent.TaskImportFromBazarSuccessful)
    }

    /**
     * status true publishes the template and false withdraws it. The loaded object is changed in
     * place and stored again. A missing template and a failed store show the same text, and only a
     * success sends TaskPublishSuccessful.
     */
    suspend fun publishTemplate(templateId: UUID, status:Boolean) {
        val taskTemplateRepo = TaskTemplateRepository()
        val template = taskTemplateRepo.get(templateId)
        if (template == null) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "Publish Task failed",
                confirmText = "action_ok"
            )
            hideSpinning()
            return
        }
        template.isPublished = status
        val result = TaskTemplateRepository().store(template)
        if (result.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "Publish Task failed",
                confirmText = "action_ok"
            )
        } else {
            BusinessResultEventBus.send(BusinessResultEvent.TaskPublishSuccessful)
        }
    }

    /**
     * With status false, the draft is deleted, and the rejection message and
     * TaskSuggestionRejected follow whatever deleteTask reported, so listeners also get
     * TaskDeleteSuccessful or TaskDeleteFailed first. With status true, the task becomes a
     * template through TaskTemplate.fromTask. The task is deleted only after the template store
     * succeeds, so a failed store leaves the suggestion in place.
     */
    suspend fun acceptRejectSuggestion(taskId: UUID, status:Boolean) {
        if(status == false){
            // we just delete it and return
            deleteTask(taskId)

            // The message is created with the id of the task that was just deleted.
            val messageRepository = MessageRepository()
            messageRepository.createTaskMessageViaRpc(
                rpc = "send_task_message",
                taskId = taskId,
                title = "msg_task_draft_reject_subject",
                body = "msg_task_draft_reject_body"
            )
            BusinessResultEventBus.send(BusinessResultEvent.TaskSuggestionRejected)
            return
        }

        val taskRepository = TaskRepository()
        val task = taskRepository.get(taskId)
        if (task == null) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "Task Suggestion Rejection failed",
                confirmText = "action_ok"
            )
            hideSpinning()
            return
        }
        val template = TaskTemplate.fromTask(task)
        val result = TaskTemplateRepository().store(template)
        if (result.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "Task Suggestion Acceptance failed",
                confirmText = "action_ok"
            )
        } else {
            // deleteTask sends its own event before TaskSuggestionAccepted, and the acceptance
            // event follows even when that delete fails.
            deleteTask(taskId)

            val messageRepository = MessageRepository()
            messageRepository.createTaskMessageViaRpc(
                rpc = "send_task_message",
                taskId = task.id,
                title = "msg_task_draft_accept_subject",
                body = "msg_task_draft_accept_body"
            )
            BusinessResultEventBus.send(BusinessResultEvent.TaskSuggestionAccepted)
        }
    }

    /**
     * Unlike tryAssignTemplate, two or more relations lead to no suggestion and no event. Only the
     * single-relation case does anything.
     */
    suspend fun trySuggestTemplate(templateId: UUID) {

        // the template is only suggested when exactly one relation exists
        val autor = AppStore.requireProfile()
        val relations = RelationRepository().getRelations(autor.id)
        if (relations.isEmpty()) return
        if (relations.size == 1) {
            suggestTemplate(templateId, relations)
            return
        }

        return
    }

    /**
     * Mirrors assignTemplate, but it creates DRAFT tasks and sends
     * TaskTemplateSuggestionSuccessful. A failed store stops the loop, and drafts already stored
     * for earlier relations stay in place.
     */
    suspend fun suggestTemplate(templateId: UUID, relations: List<Relation>) {
        val template = TaskTemplateRepository().get(templateId)
        if (template != null) {

            val now = kotlin.time.Clock.System.now()
            for (relation in relations) {
                val newTask = Task.fromTemplate(
                    template = template,
                    relationId = relation.id,
                    status = TaskStatus.DRAFT,
                    now = now
                )
                val storeResult = tasksRepository.store(newTask)
                if (storeResult.isFailure) {
                    showError(
                        severity = EdictaSeverity.ERROR,
                        title = "dialog_error",
                        message = storeResult.exceptionOrNull()?.message ?: "Unknown error",
                        confirmText = "action_ok"
                    )
                    return
                }

                AttachmentRepository().copyAttachments(
                    sourceOwnerType = AttachmentOwnerType.TASKTEMPLATE,
                    sourceOwnerId = template.id,
                    targetOwnerType = AttachmentOwnerType.TASK_ASSIGNMENT,
                    targetOwnerId = newTask.id
                )
            }

            BusinessResultEventBus.send(BusinessResultEvent.TaskTemplateSuggestionSuccessful)
        } else {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "TaskTemplate not found",
                confirmText = "action_ok"
            )
        }
    }

    /**
     * Sums, across the current profile's relations, how many tasks the repository moved to failed.
     * The event is sent only when that sum is above zero, so a run with nothing expired stays
     * silent. Example: counts of 0, 2 and 1 give 3, so the event is sent.
     */
    suspend fun SetExpiredTasksToFailed(){


        val owner = AppStore.requireProfile()
        val relations = RelationRepository().getRelations(owner.id)

        println("###### TasksUseCase.SetExpiredTasksToFailed called")

        var expiredTasksFound = 0
        for(relation in relations){

            // A throw here stops the loop for the remaining relations and reaches the caller.
            expiredTasksFound += TaskRepository().SetExpiredTasksToFailed(relation.id)

        }

        if (expiredTasksFound > 0) {
            BusinessResultEventBus.send(BusinessResultEvent.SetExpiredTasksToFailedSuccessful)
        }
    }

    /**
     * Loads the task, sets it to SCHEDULE_ACTIVE and stores it, which is the status
     * CreateNewScheduledInstances looks for. A missing task and a failed store show the same
     * dialog text, and only a success sends the activation event.
     */
    suspend fun ActivateSchedule(taskId: UUID) {
        val taskRepository = TaskRepository()
        val task = taskRepository.get(taskId)
        if (task == null) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "Activating schedule failed",
                confirmText = "action_ok"
            )
            hideSpinning()
            return
        }

        task.status = TaskStatus.SCHEDULE_ACTIVE
        val result = TaskRepository().store(task)
        if (result.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "Activating schedule failed",
                confirmText = "action_ok"
            )
        } else {
            BusinessResultEventBus.send(BusinessResultEvent.TaskScheduleActivationSuccessful)
        }
    }

    /**
     * Counterpart of ActivateSchedule. SCHEDULE_INACTIVE tasks are skipped by
     * CreateNewScheduledInstances, which handles only SCHEDULE_ACTIVE ones.
     */
    suspend fun DeactivateSchedule(taskId: UUID) {

        val taskRepository = TaskRepository()
        val task = taskRepository.get(taskId)
        if (task == null) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "Deactivating schedule failed",
                confirmText = "action_ok"
            )
            hideSpinning()
            return
        }

        task.status = TaskStatus.SCHEDULE_INACTIVE
        val result = TaskRepository().store(task)
        if (result.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "Deactivating schedule failed",
                confirmText = "action_ok"
            )
        } else {
            BusinessResultEventBus.send(BusinessResultEvent.TaskScheduleDeactivationSuccessful)
        }
    }

    /**
     * Returns the next start counted from baseline, or null for an unsupported type or a missing
     * field that the type needs. All date math uses the system default time zone. For DAILY,
     * WEEKLY and MONTHLY the date is moved on from baseline, and the time of day is replaced by
     * startAt's local time, so instances keep the same clock time. interval counts days, weeks or
     * months depending on the type.
     */
    @OptIn(ExperimentalTime::class)
    private fun computeNextRecurrence(
        task: Task,
        baseline: Instant,
        startAt: Instant?,
        repeatType: RepeatType,
        interval: Int
    ): Instant? {

        when (repeatType) {
            RepeatType.DAILY -> {
                val timeZone = TimeZone.currentSystemDefault()
                // Days are added in the time zone, so local dates move rather than fixed 24-hour
                // steps. Example: a baseline at 22:30 local with interval 2 and startAt at 08:00
                // gives the date two days later at 08:00.
                val nextLocal = baseline.plus(interval, kotlinx.datetime.DateTimeUnit.DAY, timeZone)
                if (startAt == null) return null
                val startLocal = startAt.toLocalDateTime(timeZone)
                val nextLocalCandidate = nextLocal.toLocalDateTime(timeZone)
                val adjusted = LocalDateTime(
                    nextLocalCandidate.date,
                    LocalTime(
                        startLocal.hour,
                        startLocal.minute,
                        startLocal.second,
                        startLocal.nanosecond
                    )
                )
                return adjusted.toInstant(timeZone)
            }

            RepeatType.WEEKLY -> {
                // Without at least one weekday or without startAt it returns null, and
                // handleScheduledRecurrence then creates nothing.
                if (task.repetition.weekdays.isEmpty() || startAt == null) return null
                val timeZone = TimeZone.currentSystemDefault()
                val startLocal = startAt.toLocalDateTime(timeZone)
                val baseLocal = baseline.toLocalDateTime(timeZone)
                // kotlinx DayOfWeek starts at Monday with ordinal 0, so this gives Monday 1
                // through Sunday 7, the scale on which the weekday values are compared.
                val baselineWeekday = baseLocal.date.dayOfWeek.ordinal + 1
                val sortedWeekdays = task.repetition.weekdays.sorted()
                var nextInstant: Instant? = null
                for (weekdayInt in sortedWeekdays) {
                    val targetWeekday = weekdayInt.toInt()
                    // a weekday equal to the baseline's weekday means one week ahead; a day past the
                    // end of the baseline's week (Monday to Sunday) lies in the week interval weeks ahead
                    val dayInWeek = ((targetWeekday - baselineWeekday + 7) % 7).let { if (it == 0) 7 else it }
                    // Example: baseline on a Wednesday (3), interval 2, weekdays 1 and 5. Friday:
                    // (5-3+7)%7 = 2 and 3+2 = 5 ≤ 7, so 2 days ahead. Monday: (1-3+7)%7 = 5 and
                    // 3+5 = 8 > 7, so 5+7 = 12 days ahead. Friday wins. With an interval of 1 or
                    // less, no extra weeks are added.
                    val daysAhead = dayInWeek + if (baselineWeekday + dayInWeek > 7) 7 * maxOf(interval - 1, 0) else 0
                    val candidate = baseline.plus(daysAhead, kotlinx.datetime.DateTimeUnit.DAY, timeZone)
                    println("###### TasksUseCase.weekly candidate: $weekdayInt ${targetWeekday} $candidate")
                    // The loop keeps the smallest candidate, so the result does not depend on the
                    // order of the weekdays.
                    if (nextInstant == null || candidate < nextInstant!!) nextInstant = candidate
                }
                if (nextInstant != null) {
                    val nextLocal = nextInstant!!.toLocalDateTime(timeZone)
                    val adjusted = LocalDateTime(
                        nextLocal.date,
                        LocalTime(
                            startLocal.hour,
                            startLocal.minute,
                            startLocal.second,
                            startLocal.nanosecond
                        )
                    )
                    return adjusted.toInstant(timeZone)
                }
                return null
            }

            RepeatType.MONTHLY -> {
                // Without a monthday or without startAt it returns null.
                if (task.repetition.monthday == null || startAt == null) return null
                val timeZone = TimeZone.currentSystemDefault()
                val startLocal = startAt.toLocalDateTime(timeZone)

                val targetDay = task.repetition.monthday
                // Example: monthday 31, interval 1 and a following month of 30 days give day 30 at
                // startAt's local time. The day is taken from monthday each time, so a clamp in a
                // short month does not carry into later months.
                val nextCandidate = baseline.plus(interval, kotlinx.datetime.DateTimeUnit.MONTH, timeZone)
                val nextLocal = nextCandidate.toLocalDateTime(timeZone)
                val daysInMonth = daysInMonth(nextLocal.year, nextLocal.monthNumber)
                val day = minOf(targetDay, daysInMonth)
                val adjusted = LocalDateTime(
                    nextLocal.year,
                    nextLocal.monthNumber,
                    day,
                    startLocal.hour,
                    startLocal.minute,
                    startLocal.second,
                    startLocal.nanosecond
                )
                val nextInstant = adjusted.toInstant(timeZone)
                println("###### TasksUseCase.monthly next = $nextInstant")
                return nextInstant
            }

            else -> {
                // Any other repeat type, NONE included, returns null, so no instance is made.
                println("###### TasksUseCase.repeatType not implemented yet: ${repeatType}")
                return null
            }
        }
    }

    /**
     * Creates at most one instance per call: the first computed start that is not before now.
     * Starts missed between lastScheduled and now are skipped, not filled in. lastScheduled serves
     * both as the baseline for the next step and as the guard against creating the same start
     * twice.
     */
    @OptIn(ExperimentalTime::class)
    private suspend fun handleScheduledRecurrence(task: Task){

        println("###### TasksUseCase.handleScheduledRecurrence called for task ${task.id}")

        val repeatType = task.repeatType
        val interval = task.repetition.interval
        val lastScheduled = task.repetition.lastScheduled
        val startAt = task.schedule.startAt
        val now = kotlin.time.Clock.System.now()

        if (lastScheduled != null && lastScheduled > now) {
            // Already scheduled ahead
            println("###### TasksUseCase.skip recurrence, lastScheduled in future: $lastScheduled")
            return
        }

        // Uses lastScheduled first, then schedule.startAt. With neither, the method returns
        // without creating anything.
        val baseline = lastScheduled ?: (startAt ?: run {
            println("###### TasksUseCase.no baseline for recurrence")
            return
        })


        // With none generated yet, a start still ahead is itself the first occurrence when it lies
        // on the plan (any day, one of the weekdays, the day of the month)
        val startDate = baseline.toLocalDateTime(TimeZone.currentSystemDefault()).date
        // Example: WEEKLY with weekdays 1 and 4 and a start ahead on a Thursday (4) makes that
        // start the first instance. A start ahead on a Tuesday is not on the plan, so
        // computeNextRecurrence picks the next planned day after it.
        val startOnPlan = lastScheduled == null && baseline > now && when (repeatType) {
            RepeatType.DAILY -> true
            // Weekday values are taken modulo 7 here, so 0 and 7 both match a Sunday start.
            RepeatType.WEEKLY -> task.repetition.weekdays.any { it % 7 == (startDate.dayOfWeek.ordinal + 1) % 7 }
            // The monthday is clamped as in computeNextRecurrence, so monthday 31 matches a start
            // on the 30th of a 30-day month.
            RepeatType.MONTHLY -> startDate.day == minOf(task.repetition.monthday, daysInMonth(startDate.year, startDate.monthNumber))
            else -> false
        }

        // Determine next recurrence based on type
        var nextRecurrence = if (startOnPlan) baseline else computeNextRecurrence(task, baseline, startAt, repeatType, interval)

        // Skip ahead while next recurrence is still in the past
        while (nextRecurrence != null && nextRecurrence < now) {
            println("###### TasksUseCase.skipping past recurrence candidate: $nextRecurrence")
            // Each pass feeds the last candidate back in as the baseline. Example: DAILY, interval
            // 1, lastScheduled three days ago at 08:00, now today at 10:00. The candidates two
            // days ago, yesterday and today at 08:00 are all past and skipped; tomorrow at 08:00
            // is kept. A null candidate ends both the loop and the method.
            nextRecurrence = computeNextRecurrence(task, nextRecurrence, startAt, repeatType, interval)
        }

        // No valid recurrence
        if (nextRecurrence == null) {
            return
        }

        val offset = task.schedule.startEnd
        // startEnd keeps the same gap from the start. Example: startAt 08:00 and startEnd 09:30
        // give an instance whose startEnd is 90 minutes after its new start. Without both values,
        // the instance has no startEnd.
        val newOffset = when {
            startAt != null && offset != null -> {
                val duration = offset.minus(startAt)
                nextRecurrence.plus(duration)
            }
            else -> null
        }

        // So we have a next recurrence in the future, and now we need to create an instance of the task according to it
        val now2 = kotlin.time.Clock.System.now()  // now in UTC
        // Unlike saveTask's per-date tasks, this schedule keeps the source's repetitions and
        // startRandom; only startAt and startEnd move.
        val newSchedule = Schedule(
            startAt = nextRecurrence,
            startEnd = newOffset,
            repetitions = task.schedule.repetitions,
            startRandom = task.schedule.startRandom
        )

        // Gets a fresh id, NEW status, an empty Repetition and, when requiresCode is set, its own
        // proof code; the content fields are copied from the schedule task.
        val newInstance =  Task(
            id = UUID.randomUUID(),
            relationId = task.relationId,
            subject = task.subject,
            body = task.body,
            status = TaskStatus.NEW,
            updatedAt = now2,
            createdAt = now2,
            readAt = null,
            requiresPhoto = task.requiresPhoto,
            requiresCode = task.requiresCode,
            objectId = task.objectId,
            objectType = task.objectType,
            startAfterSeen = task.startAfterSeen,
            maxDuration = task.maxDuration,
            proofCode = if (task.requiresCode) generateProofCode() else null,
            visibilityUntilStart = task.visibilityUntilStart,
            schedule = newSchedule,
            repetition = Repetition()
        )

        // Update repeatLastScheduled in DB so we don't regenerate it. It is stored before the new
        // instance, so a failure here creates nothing and the next run does not create it twice.
        task.repetition.lastScheduled = nextRecurrence
        val saveResult = tasksRepository.store(task)
        if (saveResult.isFailure) {
            println("###### TasksUseCase.failed to update repeatLastScheduled for task ${task.id}:")
            return
        } else {
            println("###### TasksUseCase.updated repeatLastScheduled to $nextRecurrence")
        }

        // here we just save the new instance; no screen of the user is closed for it
        saveTask(task = newInstance, existingPhotoUrls = emptyList(), pendingAddedPhotoUrls = emptyList(), pendingDeletedPhotoUrls = emptyList(), notify = false)
    }

    /**
     * Returns silently when there is no current profile, whether requireProfile throws or yields
     * null. For each relation it loads the tasks and passes each SCHEDULE_ACTIVE one to
     * handleScheduledRecurrence. The instance saves themselves are launched in the class scope, so
     * they may still be running when this method returns and sends its event.
     */
    @OptIn(ExperimentalTime::class)
    suspend fun CreateNewScheduledInstances(){

        println("###### TasksUseCase.CreateNewScheduledInstances called")

        var instancesCreated = false
        val owner = try {
            AppStore.requireProfile()
        } catch (e: Throwable) {
            null
        } ?: return

        // A throw from one relation is printed and the remaining relations still run. The event
        // below can still be sent if other schedules were visited.
        try {
            val relations = RelationRepository().getRelations(owner.id)

            for (relation in relations) {
                try {
                    val tasks = tasksRepository.getTasks(relation.id)
                    for (task in tasks) {
                        if (task.status != TaskStatus.SCHEDULE_ACTIVE) continue
                        handleScheduledRecurrence(task)
                        // Set for every active schedule whose handling returns normally, even when
                        // handleScheduledRecurrence made no new instance.
                        instancesCreated = true
                    }
                } catch (e: Throwable) {
                    // Cancellation is rethrown so that stopping the calling coroutine is not
                    // swallowed here; any other throw skips only this relation.
                    if (e is CancellationException) throw e
                    println("###### TasksUseCase.CreateNewScheduledInstances failed for relation ${relation.id}: ${e.message ?: e.toString()}")
                }
            }
        } catch (e: Throwable) {
            // Only a throw from getRelations, or a rethrown cancellation, reaches here. In the
            // first case no relation is handled and instancesCreated stays false, so no event is
            // sent.
            if (e is CancellationException) throw e
            println("###### TasksUseCase.CreateNewScheduledInstances failed: ${e.message ?: e.toString()}")
        }

        println("###### TasksUseCase.CreateNewScheduledInstances finished")
        if (instancesCreated) {
            BusinessResultEventBus.send(BusinessResultEvent.NewScheduledInstancesCreated)
        }
    }
}
