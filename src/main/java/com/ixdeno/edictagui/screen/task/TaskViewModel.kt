/*
 * Holds the editable state of a task or task template editor as one immutable TaskUiState in a
 * state flow, and replaces it with a copy on every change. On creation it may start a coroutine
 * that reads the stored task or template from a repository and copies its fields into the state.
 * Observers therefore see the defaults first and the loaded values afterwards. UI events go
 * through onEvent. Field events update the state at once, while action events launch coroutines
 * that build domain Task or TaskTemplate objects from the current state, using the shared
 * buildSchedule and buildRepetition helpers, and send them on the business or navigation event
 * bus.
 */
package com.ixdeno.edictagui.screen.task

import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.data.repository.TaskTemplateRepository
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.domain.toDomainRepeatType
import com.ixdeno.edictacore.domain.toDomainVisibilityUntilStart
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictacore.util.generateProofCode
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * View model for the task and task template editor.
 *
 * In [ScreenMode.EDIT_ELEMENT] and [ScreenMode.EDIT_DRAFT] the task identified by the
 * relation id is loaded into the UI state, in [ScreenMode.EDIT_TEMPLATE] the template.
 */
class TaskViewModel(
    mode: ScreenMode,
    relationId: UUID?
) {
    /**
     * Every coroutine of this view model runs in this scope on the main dispatcher. The
     * SupervisorJob keeps one failing child, such as a save that throws for a missing relationId,
     * from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * These are the defaults for a new element: empty texts, one repetition, interval 1, month day
     * 1, and canSave false until a non-blank subject arrives. Enum-like fields are held as
     * lowercase strings and are turned back into domain values only when a Task or TaskTemplate is
     * built.
     */
    private val _uiState = MutableStateFlow(
        TaskUiState(
            mode = mode,
            relationId = relationId,
            subject = "",
            body = "",
            startAfterSeen = false,
            maxDuration = null,
            visibilityUntilStart = "invisible",
            startAt = null,
            startEnd = null,
            repetitions = 1,
            startRandom = false,
            // Default repeat type, stored lowercased like the other repeat type values
            repeatType = "NONE".lowercase(),
            interval = 1,
            weekDays = emptyList(),
            monthDay = 1,
            requiresPhoto = false,
            requiresCode = false,
            categoryId = null,
            canSave = false
        )
    )
    /**
     * This is a read-only view for observers; only this class assigns the state.
     */
    val uiState: StateFlow<TaskUiState> = _uiState

    /**
     * Decides from the mode whether anything is loaded. Any other mode keeps the defaults, and so
     * does a load mode without a relationId, which only logs. The load runs in a launched
     * coroutine, so the constructor returns before the state holds the stored values.
     */
    init {
        println("###### TaskViewModel.init called")
        if (mode == ScreenMode.EDIT_ELEMENT || mode == ScreenMode.EDIT_DRAFT) {
            if (relationId != null) {
                scope.launch {
                    loadTaskForViewModel(relationId)
                }
            } else {
                println("###### TaskViewModel: EDIT_ELEMENT requires a taskId (passed via relationId)")
            }
        }
        if (mode == ScreenMode.EDIT_TEMPLATE) {
            if (relationId != null) {
                scope.launch {
                    loadTemplateForViewModel(relationId)
                }
            } else {
                println("###### TaskViewModel: EDIT_ELEMENT requires a taskId (passed via relationId)")
            }
        }
    }

    /**
     * Load an existing task and populate the view model state.
     */
    private suspend fun loadTaskForViewModel(taskId: UUID) {
        // Any exception from the repository is logged and ends the load, leaving the state as it
        // was. A null result is skipped silently below with the same effect.
        val task = try {
            TaskRepository().get(taskId)
        } catch (e: Exception) {
            println("###### TaskViewModel: failed to load task for EDIT_ELEMENT taskId=$taskId: ${e.message}")
            return
        }

        if (task != null) {
            // Copies the stored task field by field. relationId becomes the task's own id, which
            // the UpdateTask and UpdateSuggestion branches later use to fetch it again. Enum
            // values are kept by their lowercased name, so NONE becomes "none". categoryId and
            // isPublished are not taken from a task. canSave follows the same rule as
            // SubjectChanged, so a subject of only spaces leaves saving off.
            _uiState.value =
                _uiState.value.copy(
                    relationId = task.id,
                    subject = task.subject,
                    body = task.body ?: "",
                    startAfterSeen = task.startAfterSeen,
                    maxDuration = task.maxDuration,
                    visibilityUntilStart = task.visibilityUntilStart.name.lowercase(),
                    startAt = task.startAtRawValue,
                    startEnd = task.startEndRawValue,
                    repetitions = task.repetitions,
                    startRandom = task.startRandom,
                    repeatType = task.repeatType.name.lowercase(),
                    interval = task.interval,
                    weekDays = task.weekDays,
                    monthDay = task.monthDay,
                    existingPhotoUrls = task.attachmentUrls,
                    requiresPhoto = task.requiresPhoto,
                    requiresCode = task.requiresCode,
                    canSave = task.subject.isNotBlank()
                )
        }
    }

    private suspend fun loadTemplateForViewModel(templateId: UUID) {
        // Follows the same pattern as the task load: a thrown exception is logged and returns, and
        // a null template leaves the state unchanged.
        val template = try {
            TaskTemplateRepository().get(templateId)
        } catch (e: Exception) {
            println("###### TaskViewModel: failed to load template for EDIT_ELEMENT templateId=$templateId: ${e.message}")
            return
        }

        if (template != null) {
            // Unlike the task load, this also fills categoryId and isPublished. relationId is set
            // to the requested template id.
            _uiState.value =
                _uiState.value.copy(
                    relationId = templateId,
                    subject = template.subject,
                    body = template.body ?: "",
                    startAfterSeen = template.startAfterSeen,
                    maxDuration = template.maxDuration,
                    visibilityUntilStart = template.visibilityUntilStart.name.lowercase(),
                    startAt = template.startAtRawValue,
                    startEnd = template.startEndRawValue,
                    repetitions = template.repetitions,
                    startRandom = template.startRandom,
                    repeatType = template.repeatType.name.lowercase(),
                    interval = template.interval,
                    weekDays = template.weekDays,
                    monthDay = template.monthDay,
                    existingPhotoUrls = template.attachmentUrls,
                    requiresPhoto = template.requiresPhoto,
                    requiresCode = template.requiresCode,
                    categoryId = template.categoryId,
                    isPublished = template.isPublished,
                    canSave = template.subject.isNotBlank()
                )
        }

    }

    /**
     * Dispatch a [TaskEvent] to update view model state or trigger a [BusinessEvent].
     *
     * Field events (SubjectChanged, BodyChanged, etc.) update [_uiState].
     * Action events (SaveTask, SaveTemplate, UpdateTask, etc.) read the current
     * UI state and emit a [BusinessEvent] to [BusinessEventBus] (Cancel emits a
     * [NavigationEvent] instead) inside a coroutine launched on the view model scope.
     */
    fun onEvent(event: TaskEvent) {
        // Each branch replaces the whole state with a copy, so any field not named keeps its
        // previous value.
        when (event) {
            // ── Field events ─────────────────────────────────────────────
            is TaskEvent.SubjectChanged -> {
                // canSave is recomputed only here and in the two loaders. For example, "" or "   "
                // gives false, while " a" gives true.
                val state = _uiState.value.copy(subject = event.value)
                _uiState.value =
                    state.copy(canSave = event.value.isNotBlank())
            }

            is TaskEvent.BodyChanged -> {
                _uiState.value = _uiState.value.copy(body = event.value)
            }

            is TaskEvent.StartAfterSeenChanged -> {
                _uiState.value =
                    _uiState.value.copy(startAfterSeen = event.value)
            }

            is TaskEvent.MaxDurationChanged -> {
                _uiState.value =
                    _uiState.value.copy(maxDuration = event.value)
            }

            is TaskEvent.CategoryChanged -> {
                _uiState.value = _uiState.value.copy(categoryId = event.value)
            }

            is TaskEvent.RequiresPhotoChanged -> {
                // Turning the photo requirement off also clears the code requirement, while
                // turning it on keeps whatever requiresCode was. Example: with photo true and code
                // true, a false event makes both false, and a later true event restores only the
                // photo flag.
                _uiState.value =
                    _uiState.value.copy(
                        requiresPhoto = event.value,
                        requiresCode = if (event.value) _uiState.value.requiresCode else false
                    )
            }

            is TaskEvent.RequiresCodeChanged -> {
                // Sets the flag on its own without looking at requiresPhoto.
                _uiState.value = _uiState.value.copy(requiresCode = event.value)
            }

            is TaskEvent.IntervalChanged -> {
                _uiState.value =
                    _uiState.value.copy(interval = event.value)
            }

            is TaskEvent.WeekDaysChanged -> {
                _uiState.value =
                    _uiState.value.copy(weekDays = event.value)
            }

            is TaskEvent.MonthDayChanged -> {
                _uiState.value =
                    _uiState.value.copy(monthDay = event.value)
            }

            is TaskEvent.IsPublishedChanged -> {
                _uiState.value = _uiState.value.copy(isPublished = event.value)
            }

            is TaskEvent.PhotosGridChanged -> {
                // Both pending lists are replaced together from the event. existingPhotoUrls,
                // filled by the loaders, is left alone and is sent next to these lists on every
                // save or update.
                _uiState.value =
                    _uiState.value.copy(
                        pendingAddedPhotoUrls = event.pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = event.pendingDeletedPhotoUrls
                    )
            }

            is TaskEvent.VisibilityUntilStartChanged -> {
                _uiState.value =
                    _uiState.value.copy(visibilityUntilStart = event.value)
            }

            is TaskEvent.StartAtChanged -> {
                _uiState.value = _uiState.value.copy(startAt = event.value)
            }

            is TaskEvent.StartEndChanged -> {
                _uiState.value = _uiState.value.copy(startEnd = event.value)
            }

            is TaskEvent.RepetitionsChanged -> {
                _uiState.value = _uiState.value.copy(repetitions = event.value)
            }

            is TaskEvent.StartRandomChanged -> {
                _uiState.value = _uiState.value.copy(startRandom = event.value)
            }

            is TaskEvent.RepeatTypeChanged -> {
                _uiState.value = _uiState.value.copy(repeatType = event.value)
            }

            // ── Action events ────────────────────────────────────────────
            is TaskEvent.Cancel -> {
                // Only asks for the screen to close; the state is neither saved nor reset here.
                scope.launch { NavigationEventBus.send(NavigationEvent.CloseTaskScreen) }
            }

            is TaskEvent.SaveTask -> {
                // Saves the state as a brand new task. The state is read when the coroutine runs.
                // If relationId is null, buildNewTaskForPersist throws, and the exception ends
                // this coroutine before anything is sent.
                scope.launch {
                    val task = buildNewTaskForPersist()
                    BusinessEventBus.send(
                        BusinessEvent.SaveTask(
                            data = task,
                            existingPhotoUrls = _uiState.value.existingPhotoUrls,
                            pendingAddedPhotoUrls = _uiState.value.pendingAddedPhotoUrls,
                            pendingDeletedPhotoUrls = _uiState.value.pendingDeletedPhotoUrls
                        )
                    )
                }
            }

            is TaskEvent.Suggest -> {
                // Works like SaveTask, but the task gets DRAFT status and the event carries no
                // photo lists.
                scope.launch {
                    val task = buildNewSuggestionForPersist()
                    BusinessEventBus.send(BusinessEvent.SuggestTask(task))
                }
            }

            is TaskEvent.UpdateTask, TaskEvent.UpdateSuggestion -> {
                // Without a relationId nothing happens. The stored task is fetched again so that
                // its id, status, createdAt and proof code can be kept. A repository exception is
                // turned into null, and a missing task ends the coroutine without sending any
                // event.
                if (_uiState.value.relationId != null) {
                    scope.launch {
                        val existing = try {
                            TaskRepository().get(_uiState.value.relationId!!)
                        } catch (e: Exception) {
                            null
                        }
                        if (existing != null) {
                            // Only id, relationId, status, createdAt and proofCode come from the
                            // stored task. readAt is reset to null.
                            val task = buildTaskFromViewForPersist(existing)
                            BusinessEventBus.send(
                                BusinessEvent.SaveTask(
                                    data = task,
                                    existingPhotoUrls = _uiState.value.existingPhotoUrls,
                                    pendingAddedPhotoUrls = _uiState.value.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = _uiState.value.pendingDeletedPhotoUrls
                                )
                            )
                        }
                    }
                }
            }

            is TaskEvent.SaveTemplate -> {
                // Creates a new template with a fresh id. No relationId is needed, so unlike
                // SaveTask this path does not throw when it is null.
                scope.launch {
                    val saveTemplate = buildNewTemplateForPersist()
                    BusinessEventBus.send(
                        BusinessEvent.SaveTaskTemplate(
                            data = saveTemplate,
                            existingPhotoUrls = _uiState.value.existingPhotoUrls,
                            pendingAddedPhotoUrls = _uiState.value.pendingAddedPhotoUrls,
                            pendingDeletedPhotoUrls = _uiState.value.pendingDeletedPhotoUrls
                            )
                    )
                }
            }

            is TaskEvent.UpdateTemplate -> {
                // Mirrors the task update: no relationId means no action, and a failed or empty
                // lookup ends silently without an event.
                if (_uiState.value.relationId != null) {
                    scope.launch {
                        val existing = try {
                            // The lookup uses the id the template loader stored as relationId.
                            TaskTemplateRepository().get(_uiState.value.relationId!!)
                        } catch (_: Exception) {
                            null
                        }
                        if (existing != null) {
                            val task = buildTemplateFromViewForPersist(existing)
                            BusinessEventBus.send(
                                BusinessEvent.SaveTaskTemplate(
                                    data = task,
                                    existingPhotoUrls = _uiState.value.existingPhotoUrls,
                                    pendingAddedPhotoUrls = _uiState.value.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = _uiState.value.pendingDeletedPhotoUrls
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    // ────────────────────────────── Task ────────────────────────────────

    /**
     * Build a new [Task] from the current UI state.
     *
     * This function does NOT persist — it constructs the domain object only.
     *
     * Called during [TaskEvent.SaveTask] inside a coroutine launched by [onEvent].
     */
    private fun buildNewTaskForPersist(): Task {
        // The state is read once, so every field of the built task comes from the same snapshot
        // even if events arrive meanwhile.
        val viewState = _uiState.value
        val schedule = buildSchedule(viewState)
        val repetition = buildRepetition(viewState)
        // A new task starts with no last scheduled time.
        repetition.lastScheduled = null
        // Turns the lowercase visibility string back into the domain value.
        val visibilityTimeShift = viewState.visibilityUntilStart.toDomainVisibilityUntilStart()
        // createdAt and updatedAt each call now() separately, so they can differ slightly. A proof
        // code is generated only when requiresCode is true and is null otherwise.
        return Task(
            id = UUID.randomUUID(),
            relationId =
                viewState.relationId
                    ?: throw IllegalArgumentException("TaskViewModel: relationId is required for SuggestRule"),
            subject = viewState.subject,
            body = viewState.body,
            null,
            status = TaskStatus.NEW,
            createdAt = Clock.System.now(),
            updatedAt = Clock.System.now(),
            readAt = null,
            requiresPhoto = viewState.requiresPhoto,
            requiresCode = viewState.requiresCode,
            startAfterSeen = viewState.startAfterSeen,
            maxDuration = viewState.maxDuration,
            proofCode = if (viewState.requiresCode) generateProofCode() else null,
            visibilityUntilStart = visibilityTimeShift,
            schedule = schedule,
            repetition = repetition,
        )
    }

    /**
     * Build a new [Task] with DRAFT status (suggestion) from the current UI state.
     *
     * Called during [TaskEvent.Suggest]. Identical to [buildNewTaskForPersist]
     * except for [Task.status] being [TaskStatus.DRAFT] instead of [TaskStatus.NEW].
     */
    private fun buildNewSuggestionForPersist(): Task {
        // Uses the same snapshot approach and helpers as buildNewTaskForPersist.
        val viewState = _uiState.value
        val schedule = buildSchedule(viewState)
        val repetition = buildRepetition(viewState)
        repetition.lastScheduled = null
        val visibilityTimeShift = viewState.visibilityUntilStart.toDomainVisibilityUntilStart()
        // A null relationId throws here and ends the Suggest coroutine before any event is sent.
        return Task(
            id = UUID.randomUUID(),
            relationId =
                viewState.relationId
                    ?: throw IllegalArgumentException("TaskViewModel: relationId is required for SuggestTask"),
            subject = viewState.subject,
            body = viewState.body,
            null,
            status = TaskStatus.DRAFT,
            createdAt = Clock.System.now(),
            updatedAt = Clock.System.now(),
            readAt = null,
            requiresPhoto = viewState.requiresPhoto,
            requiresCode = viewState.requiresCode,
            startAfterSeen = viewState.startAfterSeen,
            maxDuration = viewState.maxDuration,
            proofCode = if (viewState.requiresCode) generateProofCode() else null,
            visibilityUntilStart = visibilityTimeShift,
            schedule = schedule,
            repetition = repetition,
        )
    }

    /**
     * Merge the current UI state into an existing [Task], creating an updated copy.
     *
     * Keeps id, relationId, status, createdAt and proofCode from [existing]
     * and takes the editable fields from [_uiState].
     *
     * Called during [TaskEvent.UpdateTask] / [TaskEvent.UpdateSuggestion]
     * inside a coroutine launched by [onEvent].
     */
    private fun buildTaskFromViewForPersist(existing: Task): Task {
        // The editable fields come from one snapshot of the state. The identity fields come from
        // the freshly fetched task passed in by onEvent.
        val viewState = _uiState.value
        val schedule = buildSchedule(viewState)
        val repetition = buildRepetition(viewState)
        // Every update builds a new Repetition, and this clears its last scheduled time.
        repetition.lastScheduled = null
        // Worked cases for the proofCode rule below: a stored code with requiresCode now false
        // keeps the stored code; no stored code with requiresCode true gets a new one; no stored
        // code with requiresCode false stays null.
        val visibilityTimeShift = viewState.visibilityUntilStart.toDomainVisibilityUntilStart()
        // proofCode is copied from the stored task. If the task has none and a code is now
        // required, one is generated here.
        return Task(
            id = existing.id,
            relationId = existing.relationId,
            subject = viewState.subject,
            body = viewState.body,
            status = existing.status,
            createdAt = existing.createdAt,
            updatedAt = Clock.System.now(),
            readAt = null,
            requiresPhoto = viewState.requiresPhoto,
            requiresCode = viewState.requiresCode,
            startAfterSeen = viewState.startAfterSeen,
            maxDuration = viewState.maxDuration,
            proofCode = existing.proofCode ?: if (viewState.requiresCode) generateProofCode() else null,
            visibilityUntilStart = visibilityTimeShift,
            schedule = schedule,
            repetition = repetition,
        )
    }

    // ─────────────────────────────── Template ─────────────────────────────────

    /**
     * Build a new [TaskTemplate] from the current UI state.
     *
     * Includes category, visibility, schedule and repetition data alongside
     * the standard flags.
     *
     * Called during [TaskEvent.SaveTemplate] inside a coroutine launched by [onEvent].
     */
    private fun buildNewTemplateForPersist(): TaskTemplate {
        // Reads one snapshot; the visibility, repeat type and schedule values are converted the
        // same way as for tasks.
        val viewState = _uiState.value
        val schedule = buildSchedule(viewState)
        val repetition = buildRepetition(viewState)
        val visibilityTimeShift = viewState.visibilityUntilStart.toDomainVisibilityUntilStart()
        // Templates have no status, relationId, readAt or proof code. The last scheduled time is
        // cleared by passing repeatLastScheduled as null rather than through the Repetition
        // object.
        return TaskTemplate(
            id = UUID.randomUUID(),
            categoryId = viewState.categoryId,
            subject = viewState.subject,
            body = viewState.body,
            createdAt = Clock.System.now(),
            requiresPhoto = viewState.requiresPhoto,
            requiresCode = viewState.requiresCode,
            isPublished = viewState.isPublished,
            maxDuration = viewState.maxDuration,
            startAfterSeen = viewState.startAfterSeen,
            visibilityUntilStart = visibilityTimeShift,
            schedule = schedule,
            repetition = repetition,
            repeatLastScheduled = null
        )
    }

    /**
     * Merge the current UI state into an existing [TaskTemplate].
     *
     * Keeps the id of [existing] and updates all content and configuration fields
     * from [_uiState]: category, visibility, schedule, repetition, subject, body, and flags.
     *
     * Called during [TaskEvent.UpdateTemplate] inside a coroutine launched by [onEvent].
     */
    private fun buildTemplateFromViewForPersist(existing: TaskTemplate): TaskTemplate {
        // The editable fields come from one snapshot of the state. Only the identity fields come
        // from the fetched template passed in by onEvent.
        val viewState = _uiState.value
        val schedule = buildSchedule(viewState)
        val repetition = buildRepetition(viewState)
        val visibilityTimeShift = viewState.visibilityUntilStart.toDomainVisibilityUntilStart()
        // Only the id and createdAt come from the stored template. categoryId and isPublished are
        // taken from the state as they are.
        return TaskTemplate(
            id = existing.id,
            categoryId = viewState.categoryId,
            subject = viewState.subject,
            body = viewState.body,
            createdAt = existing.createdAt,
            requiresPhoto = viewState.requiresPhoto,
            requiresCode = viewState.requiresCode,
            isPublished = viewState.isPublished,
            maxDuration = viewState.maxDuration,
            startAfterSeen = viewState.startAfterSeen,
            visibilityUntilStart = visibilityTimeShift,
            schedule = schedule,
            repetition = repetition,
            repeatLastScheduled = null
        )
    }

    /**
     * Build a [Schedule] from the schedule fields of the UI state.
     */
    private fun buildSchedule(viewState: TaskUiState): Schedule {
        // Builds a fresh Schedule on every call, so the objects from different saves never share
        // one. The values are assigned without checks; for example, startEnd may be null while
        // startAt is set.
        val schedule = Schedule()
        schedule.startAt = viewState.startAt
        schedule.startEnd = viewState.startEnd
        schedule.repetitions = viewState.repetitions
        schedule.startRandom = viewState.startRandom
        return schedule
    }

    /**
     * Builds a fresh Repetition. Only the repeat type is converted from its lowercase string;
     * interval, weekdays and month day are assigned as the state holds them, so values such as
     * interval 0 or an empty weekday list pass through unchanged.
     */
    private fun buildRepetition(viewState: TaskUiState): Repetition {
        val repetition = Repetition()
        repetition.repeatType = viewState.repeatType.toDomainRepeatType()
        repetition.interval = viewState.interval
        repetition.weekdays = viewState.weekDays
        repetition.monthday = viewState.monthDay
        return repetition
    }
}
