/*
 * Runs the rule and rule-template workflows and reports each outcome as an event on
 * BusinessResultEventBus, with failures shown through showError dialogs. Most rule changes follow
 * one order: load the rule, change one field, store it, send a partner message through
 * MessageRepository's RPC, then emit a success event; a failed store returns before the message is
 * sent. saveRule and saveRuleTemplate return at once and do their work in this class's own
 * coroutine scope, while every other public method is suspend and runs in the caller's coroutine.
 * The only shared state is the scope and one RuleRepository; most other repositories are created
 * fresh per call. Assigning or suggesting a template creates one rule per relation and copies the
 * template's attachments onto each.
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
import com.ixdeno.edictacore.data.repository.RuleRepository
import com.ixdeno.edictacore.data.repository.RuleTemplateRepository
import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.domain.ObjectType
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.RuleStatus
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.util.generateProofCode
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RulesUseCase {

    /**
     * SupervisorJob keeps the scope alive when one launched save fails, so later saveRule or
     * saveRuleTemplate calls still run; Dispatchers.Default runs them off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Shared by loadRules, saveRule, suggestRule, assignTemplate and suggestTemplate; the other
     * methods build a new RuleRepository for each call.
     */
    private val rulesRepository = RuleRepository()

    /**
     * Sends RulesLoadSuccessful with the refreshed rules of one relation; on any Throwable it
     * first sends RulesLoadFailed and then rethrows, so both event listeners and the caller see
     * the failure.
     */
    suspend fun loadRules(relationId: UUID) {
        try {
            println("###### Use-Case -> calling loadRules.")
            val rules = rulesRepository.refresh(relationId)
            println("###### loadRules loading completed.")

            BusinessResultEventBus.send(BusinessResultEvent.RulesLoadSuccessful(rules))

        } catch (e: Throwable) {
            BusinessResultEventBus.send(BusinessResultEvent.RulesLoadFailed)
            // Preserve original throwable and stacktrace.
            throw e
        }
    }

    /**
     * Returns right after showing the spinner; the launched coroutine stores the rule, sends the
     * creation message, commits photos and only then sends RuleSaveCompleted.
     */
    fun saveRule(
        rule: Rule,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>
    ) {
        println("###### RulesUseCase.SaveRule called")

        showSpinning()
        scope.launch {
            // Primary write (must succeed for the flow to continue)
            val writeResult = rulesRepository.store(rule)

            // Sent before the write result is checked, so the rule screen closes on success and on
            // failure alike, and any error dialog comes after it has closed.
            NavigationEventBus.send(NavigationEvent.CloseRuleScreen)

            writeResult.onFailure { t ->
                val message = t.message ?: "Unknown error"
                showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
                // Ends only the launched coroutine (saveRule has already returned); no message,
                // photo commit or completion event follow a failed store.
                return@launch
            }

            // Reached only after the rule is stored; the subject and body arguments are key
            // strings passed through as they stand.
            MessageRepository().createRuleMessageViaRpc(
                "send_rule_message",
                rule.id,
                "msg_rule_create_subject",
                "msg_rule_create_body"
            )

            // Commit rule photos (upload pending + delete removed)
            try {
                // Runs after the rule exists, so photo changes refer to a stored rule id; if this
                // throws, the rule and its message are already saved but RuleSaveCompleted is
                // never sent.
                val persistedPhotoUrls = PhotosUseCase().commitRulePhotos(
                    ruleId = rule.id,
                    existingPhotoUrls = existingPhotoUrls,
                    pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                    pendingDeletedPhotoUrls = pendingDeletedPhotoUrls
                )
                println("###### [RulesUseCase] saveRule committed photos: uploaded=${pendingAddedPhotoUrls.size} deleted=${pendingDeletedPhotoUrls.size} persistedNow=${persistedPhotoUrls.size}")
            } catch (t: Throwable) {
                val message = t.message ?: "Photo upload failed"
                showError(EdictaSeverity.ERROR, "page_profile_create", message, "action_ok")
                return@launch
            }
            // Sent only after the store, the message and the photo commit have all finished.
            BusinessResultEventBus.send(BusinessResultEvent.RuleSaveCompleted)
        }
    }

    /**
     * Same store, close and message order as saveRule, but it runs in the caller's coroutine, uses
     * the draft message keys and handles no photos.
     */
    suspend fun suggestRule(rule: Rule) {
        showSpinning()

        val writeResult = rulesRepository.store(rule)

        NavigationEventBus.send(NavigationEvent.CloseRuleScreen)

        // onFailure is inline, so the return below leaves suggestRule itself, skipping the draft
        // message and the completion event.
        writeResult.onFailure { t ->
            val message = t.message ?: "Unknown error"
            showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
            return
        }

        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_draft_create_subject",
            "msg_rule_draft_create_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.RuleSaveCompleted)
    }

    /**
     * Increases breaches and sends a system message to the partner.
     */
    suspend fun breachRule(ruleId: UUID) {
        // 1) Load current rule details
        val rule = RuleRepository().get(ruleId)
        // A missing rule shows an error and hides the spinner; nothing is stored or sent.
        if (rule == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "Breach Rule failed", "action_ok")
            hideSpinning()
            return
        }

        // 2) Update breaches (+1)
        rule.breaches = rule.breaches + 1

        // Stores the rule with the count raised by one from the loaded value, e.g. a loaded count
        // of 3 is written as 4.
        val writeResult = RuleRepository().store(rule)
        // A failed store returns here, so the partner is never told of a breach that was not
        // saved.
        writeResult.onFailure {
            showError(EdictaSeverity.ERROR, "dialog_error", "Breach Rule failed", "action_ok")
            return
        }


        // 3) Send system message to other party
        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_breach_subject",
            "msg_rule_breach_body"
        )

        // Breach, excuse and confession all send this same event, so listeners can't tell them
        // apart by its type.
        BusinessResultEventBus.send(BusinessResultEvent.BreachRuleSuccessful)
    }

    /**
     * Decreases breaches and sends a system message to the partner.
     */
    suspend fun excuseRuleBreach(ruleId: UUID) {
        // 1) Load current rule details
        val rule = RuleRepository().get(ruleId)
        // Missing-rule handling matches breachRule, including the same error text.
        if (rule == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "Breach Rule failed", "action_ok")
            hideSpinning()
            return
        }

        // 2) Update breach count (-1, not below 0)
        rule.breaches = (rule.breaches - 1).coerceAtLeast(0)

        // coerceAtLeast keeps the count at 0 when it is already 0, yet the rule is still stored
        // and the excuse message still sent.
        val writeResult = RuleRepository().store(rule)
        writeResult.onFailure {
            showError(EdictaSeverity.ERROR, "dialog_error", "Breach Rule failed", "action_ok")
            return
        }

        // 3) Send system message to other party
        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_excuse_subject",
            "msg_rule_excuse_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.BreachRuleSuccessful)
    }


    /**
     * Increases breaches on confession and sends a system message to the partner.
     */
    suspend fun confessRuleBreach(ruleId: UUID) {
        // 1) Load current rule details
        val rule = RuleRepository().get(ruleId)
        // Same flow as breachRule, with only the message keys differing.
        if (rule == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "Breach Rule failed", "action_ok")
            hideSpinning()
            return
        }

        // 2) Update breach count (+1)
        rule.breaches = (rule.breaches + 1)

        // Loaded count 0 is stored as 1; a failed store returns before the confession message.
        val writeResult = RuleRepository().store(rule)
        writeResult.onFailure {
            showError(EdictaSeverity.ERROR, "dialog_error", "Breach Rule failed", "action_ok")
            return
        }

        // 3) Send system message to other party
        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_confession_subject",
            "msg_rule_confession_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.BreachRuleSuccessful)
    }

    /**
     * Sets ACTIVE whatever the current status is, stores the rule, notifies the partner and sends
     * RuleActivationSuccessful.
     */
    suspend fun activateRule(ruleId: UUID) {
        // 1) Load current rule details
        val rule = RuleRepository().get(ruleId)
        if (rule == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "Breach Rule failed", "action_ok")
            hideSpinning()
            return
        }

        // 2) Set the rule status
        rule.status = RuleStatus.ACTIVE

        val writeResult = RuleRepository().store(rule)

        // The non-local return skips the activation message and success event.
        writeResult.onFailure {
            showError(EdictaSeverity.ERROR, "dialog_error", "Activating rule failed", "action_ok")
            return
        }

        // 3) Send system message to other party
        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_activate_subject",
            "msg_rule_activate_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.RuleActivationSuccessful)
    }

    /**
     * Mirror of activateRule with INACTIVE; the success event at the end is the same one
     * activateRule sends.
     */
    suspend fun deactivateRule(ruleId: UUID) {
        // 1) Load current rule details
        val rule = RuleRepository().get(ruleId)

        if (rule == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "Breach Rule failed", "action_ok")
            hideSpinning()
            return
        }

        // 2) Set the rule status
        rule.status = RuleStatus.INACTIVE

        val writeResult = RuleRepository().store(rule)

        writeResult.onFailure {
            showError(EdictaSeverity.ERROR, "dialog_error", "Deactivating rule failed", "action_ok")
            return
        }

        // 3) Send system message to other party
        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_deactivate_subject",
            "msg_rule_deactivate_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.RuleActivationSuccessful)
    }

    /**
     * Requests proof for a rule by creating a task and sends a system message to the partner.
     */
    suspend fun requestRuleProof(ruleId: UUID) {
        // One timestamp feeds both createdAt and updatedAt so the new task starts with them equal.
        val now = Clock.System.now()

        // 1) Load current rule details
        val rule = RuleRepository().get(ruleId)
        if (rule == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "Loading Rule failed", "action_ok")
            hideSpinning()
            return
        }


        // The proof task takes its photo, code, start and duration settings from the rule and
        // points back to it via objectId and ObjectType.RULE; a proof code is generated only when
        // the rule requires a code, and schedule and repetition are default-constructed.
        val editionTask = Task(
            id = UUID.randomUUID(),
            relationId = rule.relationId,
            subject = "tsk_proof_request_subject",
            body = "tsk_proof_request_body",
            status = TaskStatus.NEW,
            createdAt = now,
            updatedAt = now,
            readAt = null,
            requiresPhoto = rule.requiresPhoto,
            requiresCode = rule.requiresCode,
            objectId = ruleId,
            objectType = ObjectType.RULE,
            startAfterSeen = rule.startAfterSeen,
            maxDuration = rule.maxDuration,
            proofCode = if (rule.requiresCode) generateProofCode() else null,
            visibilityUntilStart = rule.visibilityUntilStart,
            schedule = Schedule(),
            repetition = Repetition(),
        )

        val writeResult = TaskRepository().store(editionTask)

        writeResult.onFailure {

            // Uses the Result's own string form as the dialog text, not the exception message used
            // elsewhere in this class.
            val message = writeResult.toString()
            showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
            hideSpinning()
            return
        }

        // 3) Send system message to other party
        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_request_proof_subject",
            "msg_rule_request_proof_body"
        )

        // Sent only after the task is stored and the partner message is sent.
        BusinessResultEventBus.send(BusinessResultEvent.RequestRuleProofSuccessful)
    }

    /**
     * Same report-then-rethrow pattern as loadRules, for the templates of one profile.
     */
    suspend fun loadRuleTemplates(profileId: UUID) {
        try {
            println("###### Use-case -> calling loadRuleTemplates.")
            val ruleTemplates = RuleTemplateRepository().getRuleTemplates(profileId)
            println("###### loadRuleTemplates loading completed.")
            BusinessResultEventBus.send(BusinessResultEvent.RuleTemplatesLoadSuccessful(ruleTemplates))
        } catch (t: Throwable) {
            BusinessResultEventBus.send(BusinessResultEvent.RuleTemplatesLoadFailed)
            throw t
        }
    }

    /**
     * Shows the spinner and hands the whole save to a new SaveRuleTemplateAction inside the class
     * scope; the function returns before that save runs.
     */
    fun saveRuleTemplate(
        template: RuleTemplate,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>
    ) {
        showSpinning()

        scope.launch {
            SaveRuleTemplateAction(
                template = template,
                existingPhotoUrls = existingPhotoUrls,
                pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                pendingDeletedPhotoUrls = pendingDeletedPhotoUrls,
            ).saveRuleTemplate()
        }
    }

    /**
     * Looks up the relations of the current profile: none returns with no event or error, exactly
     * one assigns at once, and several send an event carrying the template id so a selection can
     * be made.
     */
    suspend fun tryAssignTemplate(templateId: UUID) {
        println("###### RulesUseCase.tryAssignTemplate called")

        val relations: List<Relation> =
            RelationRepository().getRelations(AppStore.requireProfile().id)

        if (relations.isEmpty()) {
            return
        }

        if (relations.size == 1) {
            assignTemplate(templateId, relations)
        } else {
            // Several relations: let the user pick the target relations.
            BusinessResultEventBus.send(
                BusinessResultEvent.RuleTemplateAssignmentRequiresRelationSelection(
                    templateId
                )
            )
        }
    }

    /**
     * Creates one ACTIVE rule per relation, all with the same timestamp, and copies the template's
     * attachments onto each new rule.
     */
    suspend fun assignTemplate(templateId: UUID, relations: List<Relation>) {
        val ruleTemplate = RuleTemplateRepository().get(templateId)

        if (ruleTemplate == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "RuleTemplate not found", "action_ok")
            return
        }

        val now = Clock.System.now()


        // Stops at the first failed store: e.g. with 3 relations and a failure on the second, the
        // first rule and its attachments stay, the third is never tried and no success event is
        // sent.
        for (relation in relations) {
            val rule = Rule.fromTemplate(
                template = ruleTemplate,
                relationId = relation.id,
                status = RuleStatus.ACTIVE,
                now = now,
            )

            // The non-local return leaves assignTemplate, not just this loop pass.
            rulesRepository.store(rule).onFailure { t ->
                val message = t.message ?: "Unknown error"
                showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
                return
            }

            // Copy attachments (linked by UUIDs)
            AttachmentRepository().copyAttachments(
                sourceOwnerType = AttachmentOwnerType.RULETEMPLATE,
                sourceOwnerId = ruleTemplate.id,
                targetOwnerType = AttachmentOwnerType.RULE,
                targetOwnerId = rule.id
            )
        }

        // Reached only when every relation got its rule and attachments.
        BusinessResultEventBus.send(BusinessResultEvent.RuleTemplateAssignmentSuccessful)
    }

    /**
     * Maps each profile id to its relation through getForPartner and drops nulls, e.g. 3 ids of
     * which one has no relation give 2 rules.
     */
    suspend fun assignTemplates(templateId: UUID, profileIds: List<UUID>) {
        val relationRepository = RelationRepository()
        val relations: List<Relation> = profileIds.mapNotNull { profileId ->
            relationRepository.getForPartner(partnerId = profileId)
        }

        // Only when no selected profile has a relation is an error shown; otherwise assignment
        // proceeds with whatever was found.
        if (relations.isEmpty()) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = "No relations found for selected profiles",
                confirmText = "action_ok",
            )
            return
        }

        assignTemplate(templateId, relations)
    }


    /**
     * Asks for a time plan before a rule proof is scheduled.
     */
    suspend fun startScheduleRuleProof(ruleId: UUID) {
        // Loads nothing; it only asks listeners for a time plan, carrying the rule id.
        BusinessResultEventBus.send(BusinessResultEvent.ScheduleRuleProofRequiresTimePlan(ruleId))
    }

    /**
     * A single occurrence or any repeat type other than NONE gives one stored task; otherwise the
     * schedule is expanded into one task per generated start.
     */
    suspend fun scheduleRuleProof(
        ruleId: UUID,
        schedule: Schedule,
        repetition: Repetition,
        visibilityUntilStart: VisibilityUntilStartMode
    ) {
        // 1) Generate list as copies (tasks)
        // A repeating plan is stored once, as SCHEDULE_ACTIVE, which the daily maintenance repeats
        // (as TasksUseCase.saveTask does).
        if (schedule.repetitions == 1 || repetition.repeatType != RepeatType.NONE) {
            // One call, so one task, one partner message and one success event.
            scheduleRuleProofInstance(ruleId, schedule, repetition, visibilityUntilStart)
        } else {
            // Each start gets its own Schedule and an empty Repetition, so N starts give N tasks,
            // N messages and N RequestRuleProofSuccessful events.
            val schedules = schedule.generateRepetitions()

            for (start in schedules) {
                val instanceSchedule = Schedule(start, null, 1, false)

                // Each instance reloads the rule; a failure returns only from that instance, and
                // the loop goes on with the next start.
                scheduleRuleProofInstance(
                    ruleId,
                    instanceSchedule,
                    Repetition(),
                    visibilityUntilStart
                )
            }
        }
    }

    /**
     * Builds a proof task like requestRuleProof, but with the caller's schedule and visibility
     * mode instead of the rule's, and with SCHEDULE_ACTIVE status when the repetition repeats, NEW
     * otherwise.
     */
    private suspend fun scheduleRuleProofInstance(
        ruleId: UUID,
        schedule: Schedule,
        repetition: Repetition,
        visibilityUntilStart: VisibilityUntilStartMode
    ) {
        val now = Clock.System.now()

        // 1) Load current rule details
        val rule = RuleRepository().get(ruleId)
        if (rule == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "Loading Rule failed", "action_ok")
            hideSpinning()
            return
        }


        val editionTask = Task(
            id = UUID.randomUUID(),
            relationId = rule.relationId,
            subject = "tsk_proof_request_subject",
            body = "tsk_proof_request_body",
            status = if (repetition.repeatType != RepeatType.NONE) TaskStatus.SCHEDULE_ACTIVE else TaskStatus.NEW,
            createdAt = now,
            updatedAt = now,
            readAt = null,
            requiresPhoto = rule.requiresPhoto,
            requiresCode = rule.requiresCode,
            objectId = ruleId,
            objectType = ObjectType.RULE,
            startAfterSeen = rule.startAfterSeen,
            maxDuration = rule.maxDuration,
            proofCode = if (rule.requiresCode) generateProofCode() else null,
            visibilityUntilStart = visibilityUntilStart,
            schedule = schedule,
            repetition = repetition.copy(),
        )

        // The task keeps repetition.copy(), not the caller's instance.
        val writeResult = TaskRepository().store(editionTask)

        writeResult.onFailure {

            // As in requestRuleProof, the dialog shows the Result's string form.
            val message = writeResult.toString()
            showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
            hideSpinning()
            return
        }

        // 3) Send system message to other party
        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_request_proof_subject",
            "msg_rule_request_proof_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.RequestRuleProofSuccessful)
    }

    /**
     * Same report-then-rethrow pattern as loadRules, for the Bazar templates, with no argument.
     */
    suspend fun loadBazarRules() {
        try {

            val bazarRules = RuleTemplateRepository().getBazarRuleTemplates()

            BusinessResultEventBus.send(BusinessResultEvent.BazarRulesLoadSuccessful(bazarRules))
        } catch (t: Throwable) {
            BusinessResultEventBus.send(BusinessResultEvent.BazarRulesLoadFailed)
            throw t
        }
    }

    /**
     * Deletes a Rule via RuleRepository.
     *
     * @param ruleId id of the Rule to delete
     */
    suspend fun deleteRule(ruleId: UUID) {
        // Both outcomes send an event: success sends RuleDeleteSuccessful and returns from
        // deleteRule through the inline onSuccess, failure shows the error message and sends
        // RuleDeleteFailed.
        val result = RuleRepository().delete(ruleId)

        result.onSuccess {
            BusinessResultEventBus.send(BusinessResultEvent.RuleDeleteSuccessful)

            return
        }

        val t = result.exceptionOrNull()
        val message = t?.message ?: "Unknown error"
        showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")

        BusinessResultEventBus.send(BusinessResultEvent.RuleDeleteFailed)
    }

    /**
     * Deletes a RuleTemplate via RuleTemplateRepository.
     *
     * @param templateId id of the RuleTemplate to delete
     */
    suspend fun deleteRuleTemplate(templateId: UUID) {
        // Same two-outcome pattern as deleteRule, for templates.
        val result = RuleTemplateRepository().delete(templateId)
        result.onSuccess {

            BusinessResultEventBus.send(BusinessResultEvent.RuleTemplateDeleteSuccessful)

            return
        }


        val t = result.exceptionOrNull()
        val message = t?.message ?: "Unknown error"
        showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")

        BusinessResultEventBus.send(BusinessResultEvent.RuleTemplateDeleteFailed)
    }

    /**
     * Imports a Rule from the Edicta Bazar by creating a local RuleTemplate.
     *
     * Behavior:
     * - Loads the rule template by [ruleTemplateId]
     * - Converts it into a *local* RuleTemplate (published=false)
     * - Persists the local template and copies its attachments
     *
     * @param ruleTemplateId The ID of the rule template chosen in the Bazar.
     */
    suspend fun importFromBazar(ruleTemplateId: UUID) {
        // 1) Load the rule template
        val ruleTemplate = RuleTemplateRepository().get(ruleTemplateId)
        // A missing Bazar template returns silently, with no error and no event.
        if (ruleTemplate == null) return

        // 2) Create a local user-owned RuleTemplate from the template
        val localRuleTemplate = RuleTemplate.fromTemplate(
            template = ruleTemplate,
            published = false
        )

        // 3) Persist
        RuleTemplateRepository().store(localRuleTemplate).onFailure { t ->
            val message = t.message ?: "Unknown error"
            // A failed store returns before any attachments are copied, so none are attached to a
            // template that wasn't saved.
            showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
            return
        }

        // 4) Copy the attachments (by IDs)
        AttachmentRepository().copyAttachments(
            sourceOwnerType = AttachmentOwnerType.RULETEMPLATE,
            sourceOwnerId = ruleTemplate.id,
            targetOwnerType = AttachmentOwnerType.RULETEMPLATE,
            targetOwnerId = localRuleTemplate.id
        )

        BusinessResultEventBus.send(BusinessResultEvent.RuleImportFromBazarSuccessful)
    }

    /**
     * The variable named rule holds a RuleTemplate; status true publishes and false unpublishes
     * it, and no partner message is sent.
     */
    suspend fun publishTemplate(templateId: UUID, status: Boolean) {
        // 1) Load current rule template details
        val rule = RuleTemplateRepository().get(templateId)
        if (rule == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "Publish Rule failed", "action_ok")
            hideSpinning()
            return
        }

        // 2) Set the published state
        rule.isPublished = status

        val writeResult = RuleTemplateRepository().store(rule)

        writeResult.onFailure {
            showError(EdictaSeverity.ERROR, "dialog_error", "Publish Rule failed", "action_ok")
            return
        }

        BusinessResultEventBus.send(BusinessResultEvent.RulePublishSuccessful)
    }


    /**
     * status false rejects: the rule is deleted, the partner is told and RuleSuggestionRejected is
     * sent; status true turns the rule into a template first and only then deletes it.
     */
    suspend fun acceptRejectSuggestion(ruleId: UUID, status: Boolean) {
        if (!status) {
            // deleteRule sends its own delete event and error, yet the rejection message and event
            // below follow whatever its outcome.
            deleteRule(ruleId)

            // Send system message to other party
            MessageRepository().createRuleMessageViaRpc(
                "send_rule_message",
                ruleId,
                "msg_rule_draft_reject_subject",
                "msg_rule_draft_reject_body"
            )
            BusinessResultEventBus.send(BusinessResultEvent.RuleSuggestionRejected)

            return
        }

        // Load current rule details
        val rule = RuleRepository().get(ruleId)
        if (rule == null) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Rule Suggestion Rejection failed",
                "action_ok"
            )
            hideSpinning()
            return
        }

        // The suggested rule is stored as a template before the rule is deleted, so its content
        // outlives the rule.
        val updated = RuleTemplate.fromRule(rule)

        val writeResult = RuleTemplateRepository().store(updated)
        // A failed template store returns here and the suggested rule is kept.
        writeResult.onFailure {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Rule Suggestion Acceptance failed",
                "action_ok"
            )
            return
        }

        // Deletion also sends RuleDeleteSuccessful or RuleDeleteFailed before the acceptance
        // message and event.
        deleteRule(ruleId)

        // Send system message to other party
        MessageRepository().createRuleMessageViaRpc(
            "send_rule_message",
            rule.id,
            "msg_rule_draft_accept_subject",
            "msg_rule_draft_accept_body"
        )
        BusinessResultEventBus.send(BusinessResultEvent.RuleSuggestionAccepted)
    }

    /**
     * Proceeds only with exactly one relation; zero or several return silently with no event,
     * unlike tryAssignTemplate.
     */
    suspend fun trySuggestTemplate(templateId: UUID) {
        val relations: List<Relation> = RelationRepository().getRelations(profileId = AppStore.requireProfile().id)

        if (relations.isEmpty()) {
            return
        }

        if (relations.size == 1) {
            suggestTemplate(templateId, relations)
        } else {
            return
        }
    }

    /**
     * Same per-relation loop as assignTemplate, but each new rule is a DRAFT and the final event
     * is RuleTemplateSuggestionSuccessful.
     */
    suspend fun suggestTemplate(templateId: UUID, relations: List<Relation>) {
        val ruleTemplate = RuleTemplateRepository().get(templateId)

        if (ruleTemplate == null) {
            showError(EdictaSeverity.ERROR, "dialog_error", "RuleTemplate not found", "action_ok")
            return
        }

        val now = Clock.System.now()

        for (relation in relations) {
            val rule = Rule.fromTemplate(
                template = ruleTemplate,
                relationId = relation.id,
                status = RuleStatus.DRAFT,
                now = now
            )

            // The first failed store ends the whole method; rules stored for earlier relations
            // stay.
            rulesRepository.store(rule).onFailure { t ->
                val message = t.message ?: "Unknown error"
                showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
                return
            }

            // Copy attachments (linked by UUIDs)
            AttachmentRepository().copyAttachments(
                sourceOwnerType = AttachmentOwnerType.RULETEMPLATE,
                sourceOwnerId = ruleTemplate.id,
                targetOwnerType = AttachmentOwnerType.RULE,
                targetOwnerId = rule.id
            )
        }

        BusinessResultEventBus.send(BusinessResultEvent.RuleTemplateSuggestionSuccessful)
    }

}
