/*
 * Screen model for the tasks screen. It keeps one TasksUiState in a StateFlow and switches it
 * between task mode and template mode. UI events enter through onEvent, which either recomputes
 * the selection and action-button flags on the spot or launches coroutines in screenModelScope
 * that open other screens or send requests. Results come back asynchronously from
 * BusinessResultEventBus, where a TasksResultCollector built with this model handles them. init
 * starts that collector and a one-minute timer, picks the starting mode, then fires ScreenShown;
 * onDispose cancels both jobs.
 */
package com.ixdeno.edictagui.screen.tasks

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEventBus

import java.util.UUID

import kotlin.random.Random

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TasksViewModel : ScreenModel {

    /**
     * Random per instance and read only by the init and dispose log lines, so two instances can be
     * told apart in the log.
     */
    internal val instanceId = Random.nextInt()

    /**
     * Internal rather than private, so code in the same module can write state; outside readers
     * get the read-only uiState view below.
     */
    internal val _uiState = MutableStateFlow(TasksUiState())
    val uiState: StateFlow<TasksUiState> = _uiState.asStateFlow()

    /**
     * Both jobs are held so internalDispose can cancel them; each is nulled after cancelling.
     */
    private var eventsJob: Job? = null
    private var expireTimerJob: Job? = null
    /**
     * Both this flag and templateForAssignment are reset by internalDispose.
     */
    internal var isRelationPickerOpen: Boolean = false
    var templateForAssignment: UUID? = null

    init {
        println("###### TasksViewModel init instanceId=$instanceId")
        eventsJob = screenModelScope.launch {
            // The collector receives this model itself and keeps collecting until eventsJob is
            // cancelled.
            BusinessResultEventBus.events.collect(TasksResultCollector(this@TasksViewModel))
        }
        // Every minute, while tasks of a relation are shown, mark them as seen
        expireTimerJob = screenModelScope.launch {
            // The first tick comes one minute after construction, not at once; ScreenShown already
            // does its own start-up work.
            delay(60_000)
            while (true) {
                val selectedRelationId = AppStore.selectedRelationId.value
                // Mode and relation are re-read on every tick, so in template mode or with no
                // relation the tick is skipped but the loop keeps running.
                if (_uiState.value.mode == TasksMode.TASK && selectedRelationId != null) {
                    println("###### TasksViewModel timer SetExpiredTasksToFailed")
                    BusinessEventBus.send(BusinessEvent.MarkTasksAsSeen(selectedRelationId))
                }
                delay(60_000)
            }
        }
        // With no relation selected the screen starts in TEMPLATE mode, because loading tasks
        // needs a relation id.
        val initialMode = if (AppStore.selectedRelationId.value == null) TasksMode.TEMPLATE else TasksMode.TASK
        _uiState.value = _uiState.value.copy(mode = initialMode)
        // Runs after the mode is set, so ScreenShown's mode checks see the starting mode chosen
        // above.
        onEvent(TasksEvent.ScreenShown)
    }

    /**
     * Resets both selections and all ten action flags to false. The flag list has to stay in step
     * with the flags set in SelectTask and SelectTemplate.
     */
    internal fun clearSelectionAndActions() {
        _uiState.value = _uiState.value.copy(
            selectedTask = null,
            selectedTemplate = null,
            showCompletedButton = false,
            showAcceptRejectButton = false,
            showDeleteButton = false,
            showAcceptDeclineButton = false,
            showAssignTemplate = false,
            showSuggestTemplate = false,
            showPublishButton = false,
            showUnPublishButton = false,
            showActivateScheduleButton = false,
            showDeactivateScheduleButton = false
        )
    }

    /**
     * Some branches return early, which ends onEvent without launching anything. Most work runs in
     * screenModelScope coroutines, so onEvent returns before that work finishes.
     */
    fun onEvent(event: TasksEvent) {
        when (event) {
            is TasksEvent.AddTask -> {
                val relationId = AppStore.selectedRelationId.value
                if (relationId == null) {
                    println("###### TasksViewModel -> cannot create task: selectedRelationId is null")
                    // With no relation the event is only logged; no screen opens.
                    return
                }
                screenModelScope.launch { showAddTaskScreen(relationId) }
            }
            is TasksEvent.AddTemplate -> {
                screenModelScope.launch { showAddTemplateScreen() }
            }
            is TasksEvent.ScreenShown -> {
                // Launched without waiting, so it runs alongside the loads below with no ordering
                // between them.
                screenModelScope.launch { sendSetExpiredTasksToFailed() }
                val relationId = AppStore.selectedRelationId.value
                if (relationId != null) {
                    val profile = AppStore.requireProfile()
                    // A PASSIVE user with a relation gets markTasksAsSeen instead of a direct
                    // load; any other role loads by mode.
                    if (profile.role == AppRole.PASSIVE) {
                        showSpinning()
                        screenModelScope.launch {
                            markTasksAsSeen(relationId)
                        }
                    } else {
                        showSpinning()
                        if (_uiState.value.mode == TasksMode.TASK) {
                            loadTasks()
                        } else {
                            loadTemplateCategories()
                            loadTaskTemplates()
                        }
                    }
                } else {
                    // With no relation in TASK mode, loadTasks finds the id null and calls
                    // hideSpinning at once, undoing this spinner.
                    showSpinning()
                    if (_uiState.value.mode == TasksMode.TASK) {
                        loadTasks()
                    } else {
                        loadTemplateCategories()
                        loadTaskTemplates()
                    }
                }
            }
            is TasksEvent.DeleteTask -> {
                screenModelScope.launch { sendDeleteTask(event) }
            }
            is TasksEvent.DeleteTemplate -> {
                screenModelScope.launch { sendDeleteTemplate(event) }
            }
            is TasksEvent.SelectTask -> {
                // Tapping the selected task again toggles it off: newSelection becomes null, no
                // task matches, and every flag below becomes false.
                val newSelection = if (_uiState.value.selectedTask == event.value) null else event.value
                // If the id is not in the current tasks list, selectedTask stays set to that id
                // but every flag is false.
                val selectedTask = _uiState.value.tasks.find { it.id == newSelection }
                val role = AppStore.requireProfile().role
                // Flag mapping: a PASSIVE user on an ACTIVE task gets showCompletedButton; an
                // ACTIVE user gets showAcceptRejectButton on REVIEW and showDeleteButton on NEW,
                // CLOSED or either schedule status.
                val actionStart = selectedTask != null && role == AppRole.PASSIVE && selectedTask.status == TaskStatus.ACTIVE
                val actionRedo = selectedTask != null && role == AppRole.ACTIVE && selectedTask.status == TaskStatus.REVIEW
                val actionClose = selectedTask != null && role == AppRole.ACTIVE && (selectedTask.status == TaskStatus.NEW || selectedTask.status == TaskStatus.CLOSED || selectedTask.status == TaskStatus.SCHEDULE_ACTIVE || selectedTask.status == TaskStatus.SCHEDULE_INACTIVE)
                // The safe call makes a missing task compare unequal to DRAFT, so the flag is
                // false. A DRAFT task seen by an ACTIVE user sets showAcceptDeclineButton.
                val actionEdit = selectedTask?.status == TaskStatus.DRAFT && role == AppRole.ACTIVE
                val actionActivate = selectedTask?.status == TaskStatus.SCHEDULE_INACTIVE && role == AppRole.ACTIVE
                val actionDeactivate = selectedTask?.status == TaskStatus.SCHEDULE_ACTIVE && role == AppRole.ACTIVE
                _uiState.value = _uiState.value.copy(
                    selectedTask = newSelection,
                    showCompletedButton = actionStart,
                    showAcceptRejectButton = actionRedo,
                    showDeleteButton = actionClose,
                    showAcceptDeclineButton = actionEdit,
                    showActivateScheduleButton = actionActivate,
                    showDeactivateScheduleButton = actionDeactivate,
                    showAssignTemplate = false,
                    showSuggestTemplate = false,
                    showPublishButton = false,
                    showUnPublishButton = false
                )
            }
            is TasksEvent.SelectTemplate -> {
                // Same toggle as SelectTask. This branch also clears selectedTask, but SelectTask
                // leaves selectedTemplate unchanged.
                val newSelection = if (_uiState.value.selectedTemplate == event.value) null else event.value
                val selectedTemplate = _uiState.value.templates.find { it.id == newSelection }
                val role = AppStore.requireProfile().role
                println("###### TasksEvent.SelectTemplate selectedTemplateId=$newSelection isPublished=${selectedTemplate?.isPublished}")
                // Example: an ACTIVE user choosing an unpublished template sees assign, publish
                // and delete; if it is published, unpublish replaces publish. A PASSIVE user sees
                // suggest and delete.
                val actionEdit = selectedTemplate != null && role == AppRole.ACTIVE
                val actionPublish = selectedTemplate != null && role == AppRole.ACTIVE && !selectedTemplate.isPublished
                val actionUnPublish = selectedTemplate != null && role == AppRole.ACTIVE && selectedTemplate.isPublished
                val actionSuggest = selectedTemplate != null && role == AppRole.PASSIVE
                _uiState.value = _uiState.value.copy(
                    selectedTask = null,
                    selectedTemplate = newSelection,
                    showAssignTemplate = actionEdit,
                    showPublishButton = actionPublish,
                    showUnPublishButton = actionUnPublish,
                    showSuggestTemplate = actionSuggest,
                    showDeleteButton = selectedTemplate != null,
                    showCompletedButton = false,
                    showAcceptRejectButton = false,
                    showAcceptDeclineButton = false,
                    showActivateScheduleButton = false,
                    showDeactivateScheduleButton = false
                )
            }
            is TasksEvent.PulledDown -> {
                // In TASK mode, SetExpiredTasksAction and loadTasks start together with no
                // ordering. Template mode reloads templates only, not categories as ScreenShown
                // does.
                if (_uiState.value.mode == TasksMode.TASK) {
                    showSpinning()
                    screenModelScope.launch { SetExpiredTasksAction().execute() }
                    loadTasks()
                } else {
                    showSpinning()
                    loadTaskTemplates()
                }
            }
            is TasksEvent.EditTask -> {
                // The edit-task screen helper also gets this model, unlike the template one.
                screenModelScope.launch { showEditTaskScreen(event, this@TasksViewModel) }
            }
            is TasksEvent.EditTemplate -> {
                screenModelScope.launch { showEditTemplateScreen(event) }
            }
            is TasksEvent.SuggestTask -> {
                val relationId = AppStore.selectedRelationId.value
                if (relationId == null) {
                    println("###### TasksViewModel -> cannot suggest task: selectedRelationId is null")
                    return
                }
                screenModelScope.launch { showSuggestTaskScreen(relationId) }
            }
            is TasksEvent.AssignTemplate -> {
                screenModelScope.launch { AssignTemplateSend(event).send() }
            }
            is TasksEvent.PublishTemplate -> {
                screenModelScope.launch { PublishTemplateSend(event).send() }
            }
            is TasksEvent.UnPublishTemplate -> {
                screenModelScope.launch { UnPublishTemplateSend(event).send() }
            }
            is TasksEvent.AcceptSuggestion -> {
                screenModelScope.launch { AcceptSuggestionSend(event).send() }
            }
            is TasksEvent.RejectSuggestion -> {
                screenModelScope.launch { RejectSuggestionSend(event).send() }
            }
            is TasksEvent.SuggestTemplate -> {
                screenModelScope.launch { sendSuggestTemplate(event) }
            }
            is TasksEvent.ProofTask -> {
                // The proof events act on the current selectedTask, not on an id carried by the
                // event. With nothing selected they do nothing and no spinner is shown.
                val taskId = _uiState.value.selectedTask
                if (taskId != null) {
                    screenModelScope.launch { showTaskProofScreen(taskId) }
                }
            }
            is TasksEvent.AcceptProof -> {
                val taskId = _uiState.value.selectedTask
                if (taskId != null) {
                    // The spinner is shown only once a task id is known, so a missing selection
                    // leaves no spinner running.
                    showSpinning()
                    screenModelScope.launch { AcceptTaskProofSend(taskId).send() }
                }
            }
            is TasksEvent.RejectProof -> {
                val taskId = _uiState.value.selectedTask
                if (taskId != null) {
                    showSpinning()
                    screenModelScope.launch { RejectTaskProofSend(taskId).send() }
                }
            }
            is TasksEvent.RedoProof -> {
                val taskId = _uiState.value.selectedTask
                if (taskId != null) {
                    showSpinning()
                    screenModelScope.launch { RedoTaskProofSend(taskId).send() }
                }
            }
            is TasksEvent.ActivateSchedule -> {
                // The schedule events pass the event itself, and the spinner is shown
                // unconditionally.
                showSpinning()
                screenModelScope.launch { ActivateScheduleSend(event).send() }
            }
            is TasksEvent.DeactivateSchedule -> {
                showSpinning()
                screenModelScope.launch { DeactivateScheduleSend(event).send() }
            }
        }
    }

    /**
     * Reads the relation at call time. Because callers show the spinner first, the null path has
     * to hide it here.
     */
    fun loadTasks() {
        val selectedRelationId = AppStore.selectedRelationId.value
        if (selectedRelationId == null) {
            println("###### TasksViewModel -> RelationId == null!!!")
            hideSpinning()
        } else {
            println("###### TasksViewModel -> calling BusinessEvent.LoadTasks")
            screenModelScope.launch { LoadTasksAction(selectedRelationId).execute() }
        }
    }

    fun loadTaskTemplates() {
        // Templates are keyed by the current profile id, not by the selected relation, so they
        // load even when no relation is chosen.
        val currentUserId = AppStore.requireProfile().id
        println("###### TasksViewModel -> calling BusinessEvent.LoadTaskTemplates")
        screenModelScope.launch { LoadTaskTemplatesAction(currentUserId).execute() }
    }

    fun loadTemplateCategories() {
        // Also keyed by profile id; only ScreenShown calls this, so a pull-down in template mode
        // leaves categories as they were.
        val currentUserId = AppStore.requireProfile().id
        println("###### TasksViewModel -> calling BusinessEvent.LoadCategories")
        screenModelScope.launch { LoadTemplateCategoriesAction(currentUserId).execute() }
    }

    /**
     * Clears the picker flag and the pending template and stops both jobs. Afterwards no results
     * are collected and the one-minute timer stops.
     */
    private fun internalDispose() {
        println("###### TasksViewModel dispose instanceId=$instanceId")
        isRelationPickerOpen = false
        templateForAssignment = null
        eventsJob?.cancel()
        eventsJob = null
        expireTimerJob?.cancel()
        expireTimerJob = null
    }

    override fun onDispose() {
        internalDispose()
    }

}
