/*
 * Holds the editable state of one rule or rule template and turns user events into state changes
 * or outgoing bus events. On creation in the edit modes it loads the stored rule or template from
 * a repository and copies its fields into the state. Field-change events replace one or two fields
 * of the immutable state snapshot at a time. Save, suggest and update events read the current
 * snapshot inside a coroutine, build a Rule or RuleTemplate from it, and hand it to
 * BusinessEventBus for persistence, while Cancel asks NavigationEventBus to close the screen.
 */
package com.ixdeno.edictagui.screen.rule

import com.ixdeno.edictacore.data.repository.RuleRepository
import com.ixdeno.edictacore.data.repository.RuleTemplateRepository
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.RuleStatus
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.toDomainRepeatType
import com.ixdeno.edictacore.domain.toDomainVisibilityUntilStart
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Opt-in is needed because Clock.System.now() from kotlin.time is used when stamping createdAt and
 * updatedAt on built rules and templates.
 */
@OptIn(ExperimentalTime::class)
class RuleViewModel(mode: ScreenMode, relationId: UUID?) {
    /**
     * All loads and sends run in this scope on the main dispatcher, so state writes made from
     * these coroutines happen on the UI thread. The SupervisorJob keeps a failed child, such as a
     * save that throws for a missing relationId, from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Starting state for a new element. Enum-backed fields are kept as lowercase strings, so
     * RepeatType.NONE is stored as "none" and turned back into an enum only when a domain object
     * is built. canSave starts false because the subject is empty.
     */
    private val _uiState = MutableStateFlow(
        RuleUiState(
            mode = mode,
            relationId = relationId,
            subject = "",
            body = "",
            categoryId = null,
            visibilityUntilStart = "invisible",
            startAfterSeen = false,
            requiresPhoto = false,
            requiresCode = false,
            maxDuration = null,
            startAt = null,
            startEnd = null,
            repetitions = 1,
            startRandom = false,
            repeatType = RepeatType.NONE.name.lowercase(),
            interval = 1,
            weekDays = emptyList(),
            monthDay = 1,
            canSave = false
        )
    )
    /**
     * Read-only view for the UI; only this class writes through _uiState, and each write replaces
     * the whole snapshot.
     */
    val uiState: StateFlow<RuleUiState> = _uiState

    /**
     * Chooses what to load from the mode. EDIT_ELEMENT and EDIT_DRAFT load a rule, EDIT_TEMPLATE
     * loads a template, and any other mode keeps the blank default state.
     */
    init {
        println("###### RuleViewModel.init called")
        // When editing an existing rule or draft and an id was provided,
        // load the existing rule and populate UI state.
        if (mode == ScreenMode.EDIT_ELEMENT || mode == ScreenMode.EDIT_DRAFT) {
            // Without an id there is nothing to load, so only a log line is written and the blank
            // state stays.
            if (relationId != null) {
                // The load runs after the constructor returns. Its copy starts from the state
                // current at that moment, so fields it lists overwrite any edits made before it
                // finishes, while the photo lists and other unlisted fields keep their values.
                scope.launch {
                    val rule = try {
                        // A load failure is reduced to null here, so the screen stays in its
                        // default state instead of the coroutine failing.
                        RuleRepository().get(relationId)
                    } catch (e: Exception) {
                        println("###### RuleViewModel: failed to load rule for EDIT_ELEMENT ruleId=$relationId: ${e.message}")
                        null
                    }
                    if (rule != null) {
                        // Copies the stored rule into the state. A null body becomes "", enums
                        // become lowercase names, the raw start values are used as they are,
                        // canSave follows the same non-blank subject rule as SubjectChanged, and
                        // isActivated is true only for RuleStatus.ACTIVE.
                        _uiState.value = _uiState.value.copy(
                            relationId = rule.id,
                            subject = rule.subject,
                            body = rule.body ?: "",
                            requiresPhoto = rule.requiresPhoto,
                            requiresCode = rule.requiresCode,
                            startAfterSeen = rule.startAfterSeen,
                            maxDuration = rule.maxDuration,
                            existingPhotoUrls = rule.attachmentUrls,
                            visibilityUntilStart = rule.visibilityUntilStart.name.lowercase(),
                            startAt = rule.startAtRawValue,
                            canSave = rule.subject.isNotBlank(),
                            startEnd = rule.startEndRawValue,
                            repetitions = rule.repetitions,
                            startRandom = rule.startRandom,
                            repeatType = rule.repeatType.name.lowercase(),
                            interval = rule.interval,
                            weekDays = rule.weekDays,
                            monthDay = rule.monthDay,
                            isActivated = rule.status == RuleStatus.ACTIVE,
                        )
                    }
                }
            } else {
                println("###### RuleViewModel: EDIT_ELEMENT requires a ruleId (passed via relationId)")
            }
        }
        // If this view model is created for editing a template, load the existing template and populate UI state.
        if (mode == ScreenMode.EDIT_TEMPLATE) {
            // Same null-id handling as the rule path, applied to templates.
            if (relationId != null) {
                // Same asynchronous overwrite behaviour as the rule load above.
                scope.launch {
                    val template = try {
                        // A missing or failing template load ends as null and leaves the state
                        // unchanged.
                        RuleTemplateRepository().get(relationId)
                    } catch (e: Exception) {
                        println("###### RuleViewModel: failed to load template for EDIT_ELEMENT templateId=$relationId: ${e.message}")
                        null
                    }
                    if (template != null) {
                        // Unlike the rule load, this also fills categoryId and isPublished, and it
                        // leaves isActivated untouched.
                        _uiState.value = _uiState.value.copy(
                            relationId = template.id,
                            subject = template.subject,
                            body = template.body ?: "",
                            requiresPhoto = template.requiresPhoto,
                            requiresCode = template.requiresCode,
                            startAfterSeen = template.startAfterSeen,
                            maxDuration = template.maxDuration,
                            existingPhotoUrls = template.attachmentUrls,
                            categoryId = template.categoryId,
                            isPublished = template.isPublished,
                            visibilityUntilStart = template.visibilityUntilStart.name.lowercase(),
                            startAt = template.startAtRawValue,
                            startEnd = template.startEndRawValue,
                            repetitions = template.repetitions,
                            startRandom = template.startRandom,
                            repeatType = template.repeatType.name.lowercase(),
                            interval = template.interval,
                            weekDays = template.weekDays,
                            monthDay = template.monthDay,
                            canSave = template.subject.isNotBlank(),
                        )
                    }
                }
            } else {
                println("###### RuleViewModel: EDIT_ELEMENT requires a ruleId (passed via relationId)")
            }
        }
    }

    /**
     * Plain field events update the state at once on the calling thread. Cancel, Save, Suggest and
     * Update events launch a coroutine and return before anything is sent.
     */
    fun onEvent(event: RuleEvent) {
        when (event) {
            is RuleEvent.SubjectChanged -> {
                // Example: "Walk" gives canSave = true, while "   " or "" gives false.
                val updated = _uiState.value.copy(subject = event.value)
                // Like the load paths, a whitespace-only subject gives canSave = false.
                _uiState.value = updated.copy(canSave = event.value.isNotBlank())
            }

            is RuleEvent.BodyChanged -> _uiState.value = _uiState.value.copy(body = event.value)
            is RuleEvent.StartAfterSeenChanged -> _uiState.value = _uiState.value.copy(startAfterSeen = event.value)
            is RuleEvent.MaxDurationChanged -> _uiState.value = _uiState.value.copy(maxDuration = event.value)
            is RuleEvent.CategoryChanged -> _uiState.value = _uiState.value.copy(categoryId = event.value)
            is RuleEvent.RequiresPhotoChanged -> {
                // Ensure requiresCode cannot be true while requiresPhoto is false
                val current = _uiState.value
                // Example: requiresPhoto true and requiresCode true, then
                // RequiresPhotoChanged(false), gives both false. RequiresPhotoChanged(true) keeps
                // whatever requiresCode was. RequiresCodeChanged below does not check
                // requiresPhoto.
                _uiState.value = current.copy(
                    requiresPhoto = event.value,
                    requiresCode = if (event.value) current.requiresCode else false
                )
            }

            is RuleEvent.RequiresCodeChanged -> _uiState.value = _uiState.value.copy(requiresCode = event.value)
            is RuleEvent.IntervalChanged -> _uiState.value = _uiState.value.copy(interval = event.value)
            is RuleEvent.WeekDaysChanged -> _uiState.value = _uiState.value.copy(weekDays = event.value)
            is RuleEvent.MonthDayChanged -> _uiState.value = _uiState.value.copy(monthDay = event.value)
            is RuleEvent.IsPublishedChanged -> _uiState.value = _uiState.value.copy(isPublished = event.value)
            is RuleEvent.IsActivatedChanged -> _uiState.value = _uiState.value.copy(isActivated = event.value)
            is RuleEvent.PhotosGridChanged -> _uiState.value = _uiState.value.copy(
                pendingAddedPhotoUrls = event.pendingAddedPhotoUrls,
                pendingDeletedPhotoUrls = event.pendingDeletedPhotoUrls,
            )
            is RuleEvent.VisibilityUntilStartChanged -> {
                _uiState.value = _uiState.value.copy(visibilityUntilStart = event.value)
            }
            is RuleEvent.StartAtChanged -> {
                // Raw start value, copied into Schedule.startAt at save time without further
                // checks here.
                _uiState.value = _uiState.value.copy(startAt = event.value)
            }
            is RuleEvent.StartEndChanged -> {
                // Raw end value, copied into Schedule.startEnd at save time.
                _uiState.value = _uiState.value.copy(startEnd = event.value)
            }
            is RuleEvent.RepetitionsChanged -> {
                // Stored as given and copied into Schedule.repetitions on save.
                _uiState.value = _uiState.value.copy(repetitions = event.value)
            }
            is RuleEvent.StartRandomChanged -> {
                // Copied into Schedule.startRandom on save.
                _uiState.value = _uiState.value.copy(startRandom = event.value)
            }
            is RuleEvent.RepeatTypeChanged -> {
                _uiState.value = _uiState.value.copy(repeatType = event.value)
            }
            is RuleEvent.Cancel -> {
                // send is called from a coroutine, so closing the screen happens after onEvent
                // returns.
                scope.launch {
                    NavigationEventBus.send(NavigationEvent.CloseRuleScreen)
                }
            }

            is RuleEvent.SaveRule -> {
                // Builds a brand-new rule: a fresh random id on each call, breaches 0, and status
                // taken from the isActivated toggle. Sending it twice produces two rules with
                // different ids.
                scope.launch {
                    // One snapshot is read when the coroutine runs, so every field in the rule
                    // comes from the same state.
                    val uiState = uiState.value
                    // Build a Rule domain object from the UI state and send it via the BusinessEventBus
                    val rule = Rule(
                        id = UUID.randomUUID(),
                        relationId = uiState.relationId
                            ?: throw IllegalArgumentException("RuleViewModel: relationId is required for SaveRule"),
                        subject = uiState.subject,
                        body = uiState.body,
                        breaches = 0,
                        status = if (uiState.isActivated) RuleStatus.ACTIVE else RuleStatus.INACTIVE,
                        createdAt = Clock.System.now(),
                        updatedAt = Clock.System.now(),
                        requiresPhoto = uiState.requiresPhoto,
                        requiresCode = uiState.requiresCode,
                        maxDuration = uiState.maxDuration,
                        startAfterSeen = uiState.startAfterSeen,
                        visibilityUntilStart = uiState.visibilityUntilStart.toDomainVisibilityUntilStart(),
                        schedule = Schedule().apply {
                            // Schedule is filled through its setters after construction. The four
                            // start fields come straight from the state.
                            startAt = uiState.startAt
                            startEnd = uiState.startEnd
                            repetitions = uiState.repetitions
                            startRandom = uiState.startRandom
                        },
                        repetition = Repetition().apply {
                            // The string repeat type is converted back to its enum here. For
                            // example, "none" from the default state maps back to the NONE value.
                            repeatType = uiState.repeatType.toDomainRepeatType()
                            interval = uiState.interval
                            weekdays = uiState.weekDays
                            monthday = uiState.monthDay
                        },
                        repeatLastScheduled = null
                    )
                    // The rule travels with three photo lists: URLs already stored, URLs added in
                    // the grid, and URLs removed in the grid, so the receiver can reconcile
                    // attachments.
                    BusinessEventBus.send(
                        BusinessEvent.SaveRule(
                            data = rule,
                            existingPhotoUrls = uiState.existingPhotoUrls,
                            pendingAddedPhotoUrls = uiState.pendingAddedPhotoUrls,
                            pendingDeletedPhotoUrls = uiState.pendingDeletedPhotoUrls
                        )
                    )
                }
            }

            is RuleEvent.Suggest -> {
                // A null relationId throws IllegalArgumentException inside this coroutine, so no
                // suggestion is sent.
                scope.launch {
                    // Build a draft Rule from the UI state and send it via the BusinessEventBus
                    val currentState = this@RuleViewModel.uiState.value
                    // A suggestion always gets status DRAFT, whatever isActivated holds, plus a
                    // new id and breaches 0.
                    val suggestion = Rule(
                        id = UUID.randomUUID(),
                        relationId = currentState.relationId
                            ?: throw IllegalArgumentException("RuleViewModel: relationId is required for SuggestRule"),
                        subject = currentState.subject,
                        body = currentState.body,
                        breaches = 0,
                        status = RuleStatus.DRAFT,
                        createdAt = Clock.System.now(),
                        updatedAt = Clock.System.now(),
                        requiresPhoto = currentState.requiresPhoto,
                        requiresCode = currentState.requiresCode,
                        maxDuration = currentState.maxDuration,
                        startAfterSeen = currentState.startAfterSeen,
                        visibilityUntilStart = currentState.visibilityUntilStart.toDomainVisibilityUntilStart(),
                        schedule = Schedule().apply {
                            // Same schedule mapping as SaveRule.
                            startAt = currentState.startAt
                            startEnd = currentState.startEnd
                            repetitions = currentState.repetitions
                            startRandom = currentState.startRandom
                        },
                        repetition = Repetition().apply {
                            // Same repetition mapping as SaveRule.
                            repeatType = currentState.repeatType.toDomainRepeatType()
                            interval = currentState.interval
                            weekdays = currentState.weekDays
                            monthday = currentState.monthDay
                        },
                        repeatLastScheduled = null
                    )
                    // Delegate persistence via the BusinessEventBus
                    BusinessEventBus.send(BusinessEvent.SuggestRule(suggestion))
                }
            }

            is RuleEvent.SaveTemplate -> {
                // A template needs no relationId. Each call creates a new template with a fresh
                // id, so editing an existing template goes through UpdateTemplate instead.
                scope.launch {
                    val currentState = uiState.value
                    // categoryId may be null here, because the initial state and the rule load
                    // paths leave it null.
                    val template = RuleTemplate(
                        id = UUID.randomUUID(),
                        categoryId = currentState.categoryId,
                        subject = currentState.subject,
                        body = currentState.body,
                        createdAt = Clock.System.now(),
                        requiresPhoto = currentState.requiresPhoto,
                        requiresCode = currentState.requiresCode,
                        isPublished = currentState.isPublished,
                        startAfterSeen = currentState.startAfterSeen,
                        maxDuration = currentState.maxDuration,
                        visibilityUntilStart = currentState.visibilityUntilStart.toDomainVisibilityUntilStart(),
                        schedule = Schedule().apply {
                            // Same schedule mapping as for rules.
                            startAt = currentState.startAt
                            startEnd = currentState.startEnd
                            repetitions = currentState.repetitions
                            startRandom = currentState.startRandom
                        },
                        repetition = Repetition().apply {
                            // Same repetition mapping as for rules.
                            repeatType = currentState.repeatType.toDomainRepeatType()
                            interval = currentState.interval
                            weekdays = currentState.weekDays
                            monthday = currentState.monthDay
                        },
                        repeatLastScheduled = null
                    )
                    // Delegate persistence via the BusinessEventBus
                    BusinessEventBus.send(
                        BusinessEvent.SaveRuleTemplate(
                            data = template,
                            existingPhotoUrls = currentState.existingPhotoUrls,
                            pendingAddedPhotoUrls = currentState.pendingAddedPhotoUrls,
                            pendingDeletedPhotoUrls = currentState.pendingDeletedPhotoUrls
                        )
                    )
                }
            }

            is RuleEvent.UpdateRule, RuleEvent.UpdateSuggestion -> {
                // UpdateRule and UpdateSuggestion share this path. With no relationId set, the
                // event is ignored without a log line.
                if (uiState.value.relationId != null) {
                    println("###### RuleViewModel.RuleEvent.UpdateRule called")
                    // The stored rule is loaded again instead of reusing the init load, so its id,
                    // relationId, breaches, status, createdAt and repeatLastScheduled come from
                    // storage.
                    scope.launch {
                        val existingRule: Rule? = try {
                            // relationId is read again inside the coroutine rather than captured
                            // before the launch.
                            RuleRepository().get(uiState.value.relationId!!)
                        } catch (e: Exception) {
                            println("###### RuleViewModel: failed to load rule for UpdateRule ruleId=${uiState.value.relationId}: ${e.message}")
                            null
                        }
                        // When the rule cannot be loaded, the update is dropped after the log message.
                        if (existingRule != null) {
                            // Logs that the stored rule was found before the updated copy is
                            // built.
                            println("###### RuleViewModel.RuleEvent.UpdateRule rule loaded")
                            // Read after the load finishes, so edits made while the load was
                            // running are included.
                            val currentState = uiState.value
                            // The id is kept, so the saved rule replaces the stored one. status
                            // comes from storage, so the isActivated toggle has no effect here.
                            // Only updatedAt is restamped.
                            val updatedRule = Rule(
                                id = existingRule.id,
                                relationId = existingRule.relationId,
                                subject = currentState.subject,
                                body = currentState.body,
                                breaches = existingRule.breaches,
                                status = existingRule.status,
                                createdAt = existingRule.createdAt,
                                updatedAt = Clock.System.now(),
                                requiresPhoto = currentState.requiresPhoto,
                                requiresCode = currentState.requiresCode,
                                maxDuration = currentState.maxDuration,
                                startAfterSeen = currentState.startAfterSeen,
                                visibilityUntilStart = currentState.visibilityUntilStart.toDomainVisibilityUntilStart(),
                                schedule = Schedule().apply {
                                    // The schedule is rebuilt from the state, not merged with the
                                    // stored schedule.
                                    startAt = currentState.startAt
                                    startEnd = currentState.startEnd
                                    repetitions = currentState.repetitions
                                    startRandom = currentState.startRandom
                                },
                                repetition = Repetition().apply {
                                    // The repetition is also rebuilt from the state. For example,
                                    // changing the type to a weekly value without setting weekDays
                                    // sends the weekDays list currently in the state.
                                    repeatType = currentState.repeatType.toDomainRepeatType()
                                    interval = currentState.interval
                                    weekdays = currentState.weekDays
                                    monthday = currentState.monthDay
                                },
                                repeatLastScheduled = existingRule.repeatLastScheduled
                            )

                            // Delegate persistence via the BusinessEventBus
                            BusinessEventBus.send(
                                BusinessEvent.SaveRule(
                                    updatedRule,
                                    existingPhotoUrls = currentState.existingPhotoUrls,
                                    pendingAddedPhotoUrls = currentState.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = currentState.pendingDeletedPhotoUrls
                                )
                            )
                        }
                    }
                }
            }

            is RuleEvent.UpdateTemplate -> {
                // Update the template only if a relation id is set
                if (uiState.value.relationId != null)
                    // Same reload-then-merge pattern as UpdateRule, applied to templates.
                    scope.launch {
                        val existingTemplate: RuleTemplate? = try {
                            // The template id comes from relationId, which the EDIT_TEMPLATE load
                            // sets to the template's own id.
                            RuleTemplateRepository().get(uiState.value.relationId!!)
                        } catch (e: Exception) {
                            // A failed load ends as null, and the update is then skipped.
                            println("###### RuleViewModel: failed to load template for UpdateTemplate templateId=${uiState.value.relationId}: ${e.message}")
                            null
                        }
                        // Without a stored template there is no id or createdAt to keep, so
                        // nothing is sent.
                        if (existingTemplate != null) {
                            // State read after the reload, matching the UpdateRule path.
                            val currentState = uiState.value
                            // Only the id and createdAt are carried over from the stored template.
                            // Every other field comes from the current state.
                            val updatedTemplate = RuleTemplate(
                                id = existingTemplate.id,
                                categoryId = currentState.categoryId,
                                subject = currentState.subject,
                                body = currentState.body,
                                createdAt = existingTemplate.createdAt,
                                requiresPhoto = currentState.requiresPhoto,
                                requiresCode = currentState.requiresCode,
                                isPublished = currentState.isPublished,
                                startAfterSeen = currentState.startAfterSeen,
                                maxDuration = currentState.maxDuration,
                                visibilityUntilStart = currentState.visibilityUntilStart.toDomainVisibilityUntilStart(),
                                schedule = Schedule().apply {
                                    // Schedule rebuilt from the current state, not from the stored
                                    // template.
                                    startAt = currentState.startAt
                                    startEnd = currentState.startEnd
                                    repetitions = currentState.repetitions
                                    startRandom = currentState.startRandom
                                },
                                repetition = Repetition().apply {
                                    // Repetition rebuilt from the current state.
                                    // repeatLastScheduled is always sent as null for templates.
                                    repeatType = currentState.repeatType.toDomainRepeatType()
                                    interval = currentState.interval
                                    weekdays = currentState.weekDays
                                    monthday = currentState.monthDay
                                },
                                repeatLastScheduled = null
                            )

                            // Delegate persistence via the BusinessEventBus
                            BusinessEventBus.send(
                                BusinessEvent.SaveRuleTemplate(
                                    data = updatedTemplate,
                                    existingPhotoUrls = currentState.existingPhotoUrls,
                                    pendingAddedPhotoUrls = currentState.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = currentState.pendingDeletedPhotoUrls
                                )
                            )
                        }
                    }
            }

        }
    }

}
