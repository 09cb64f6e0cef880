/*
 * Holds the rules screen's state in one StateFlow and turns user events either into state changes
 * or into coroutines that call rule actions outside the class. On creation it starts two
 * collectors that run until dispose: one passes the rule store's flow to RulesInboxCollector, the
 * other passes the business result bus to RulesResultCollector. Also on creation, it picks rule or
 * template mode from whether a relation is selected at that moment. Each selection change derives
 * every action flag from the selected item's status or publish state and the user's role, so the
 * screen only reads flags. onDispose cancels both collectors and clears the picker fields.
 */
package com.ixdeno.edictagui.screen.rules

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.RuleRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.RuleStatus
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictagui.screen.rules.onEvent as sendRuleEvent

import java.util.UUID

import kotlin.random.Random

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Rules come from the rule store's flow (RulesInboxCollector); loads only ask the store to refresh.
 * Business results are applied by RulesResultCollector.
 */
class RulesViewModel : ScreenModel {

    /**
     * Only used in log lines to tell instances apart.
     */
    internal val instanceId = Random.nextInt()

    /**
     * Internal so the collectors in this module can write state through it; the screen reads only
     * uiState.
     */
    internal val _uiState = MutableStateFlow(RulesUiState())
    val uiState: StateFlow<RulesUiState> = _uiState.asStateFlow()

    /**
     * Kept so onDispose can stop collecting; both run in screenModelScope.
     */
    private var eventsJob: Job? = null
    private var rulesJob: Job? = null
    /**
     * Plain fields, not state, so changing them doesn't update uiState; onDispose resets all
     * three.
     */
    var isRelationPickerOpen: Boolean = false
    var templateForAssignment: UUID? = null
    var ruleForSchedule: UUID? = null

    init {
        println("###### RulesViewModel init instanceId=$instanceId")
        // Runs until onDispose cancels the job; each store emission goes to a collector that holds
        // this instance.
        rulesJob = screenModelScope.launch {
            RuleRepository().observe().collect(RulesInboxCollector(this@RulesViewModel))
        }
        eventsJob = screenModelScope.launch {
            BusinessResultEventBus.events.collect(RulesResultCollector(this@RulesViewModel))
        }
        // Without a relation there are no rules to show, so template mode is used.
        showSpinning()
        // The mode is fixed here from the relation selected at creation; PulledDown later follows
        // this mode without checking the relation again.
        if (AppStore.selectedRelationId.value == null) {
            _uiState.value = _uiState.value.copy(mode = RulesMode.TEMPLATE)
            loadTemplateCategories()
            loadRuleTemplates()
        } else {
            _uiState.value = _uiState.value.copy(mode = RulesMode.RULE)
            loadRules()
        }
    }

    fun onEvent(event: RulesEvent) {
        when (event) {
            is RulesEvent.SelectRule -> {
                // Tapping the already selected rule clears the selection.
                selectRule(if (_uiState.value.selectedRule == event.value) null else event.value)
            }
            is RulesEvent.SelectTemplate -> {
                // Same toggle rule as for rules. Choosing a template drops the rule selection and
                // all rule-only actions.
                val newSelection = if (_uiState.value.selectedTemplate == event.value) null else event.value
                // Null when the toggle cleared the selection or the id is not among the loaded
                // templates; every template action then stays off.
                val selectedTemplate = _uiState.value.templates.find { it.id == newSelection }
                // The role is read at each event, so a changed role shows on the next selection.
                val role = AppStore.requireProfile().role
                _uiState.value = _uiState.value.copy(
                    selectedRule = null,
                    selectedTemplate = newSelection,
                    showBreach = false,
                    showExcuse = false,
                    showConfess = false,
                    showActivate = false,
                    showDeactivate = false,
                    showRequestProof = false,
                    showScheduleProof = false,
                    showAcceptDeclineButton = false,
                    showDeleteButton = selectedTemplate != null,
                    showAssignTemplate = selectedTemplate != null && role == AppRole.ACTIVE,
                    showPublishButton = selectedTemplate != null && role == AppRole.ACTIVE && !selectedTemplate.isPublished,
                    showUnPublishButton = selectedTemplate != null && role == AppRole.ACTIVE && selectedTemplate.isPublished,
                    showSuggestTemplate = selectedTemplate != null && role == AppRole.PASSIVE
                )
            }
            is RulesEvent.PulledDown -> {
                showSpinning()
                // In template mode a pull reloads the templates only, not their categories.
                if (_uiState.value.mode == RulesMode.RULE) loadRules() else loadRuleTemplates()
            }
            is RulesEvent.AddRule -> {
                // The id is read once and handed to the coroutine, so a later change of relation
                // doesn't reach the screen being opened.
                val relationId = AppStore.selectedRelationId.value
                if (relationId == null) {
                    println("###### RulesViewModel -> cannot create rule: selectedRelationId is null")
                    return
                }
                screenModelScope.launch { showRuleScreen(relationId) }
            }
            is RulesEvent.SuggestRule -> {
                val relationId = AppStore.selectedRelationId.value
                if (relationId == null) {
                    println("###### RulesViewModel -> cannot suggest rule: selectedRelationId is null")
                    return
                }
                screenModelScope.launch { createDraft(relationId) }
            }
            is RulesEvent.AddTemplate -> screenModelScope.launch { createTemplate() }
            is RulesEvent.EditRule -> screenModelScope.launch { editRule(event, this@RulesViewModel) }
            is RulesEvent.EditTemplate -> screenModelScope.launch { editTemplate(event) }
            is RulesEvent.DeleteRule -> screenModelScope.launch { deleteRule(event) }
            is RulesEvent.DeleteTemplate -> screenModelScope.launch { deleteRuleTemplate(event) }
            is RulesEvent.Breach -> screenModelScope.launch { breachRule(event) }
            is RulesEvent.Excuse -> screenModelScope.launch { excuseRuleBreach(event) }
            is RulesEvent.Confess -> screenModelScope.launch { sendRuleEvent(event) }
            is RulesEvent.Activate -> screenModelScope.launch { sendRuleEvent(event) }
            is RulesEvent.Deactivate -> screenModelScope.launch { deactivateRule(event) }
            is RulesEvent.RequestProof -> screenModelScope.launch { requestRuleProof(event) }
            is RulesEvent.ScheduleProof -> screenModelScope.launch { scheduleRuleProof(event) }
            is RulesEvent.AcceptSuggestion -> screenModelScope.launch { acceptRuleSuggestion(event) }
            is RulesEvent.RejectSuggestion -> screenModelScope.launch { rejectRuleSuggestion(event) }
            is RulesEvent.SuggestTemplate -> screenModelScope.launch { trySuggestRuleTemplate(event) }
            is RulesEvent.AssignTemplate -> screenModelScope.launch { tryAssignRuleTemplate(event) }
            is RulesEvent.PublishTemplate -> screenModelScope.launch { publishRuleTemplate(event) }
            is RulesEvent.UnPublishTemplate -> screenModelScope.launch { unPublishRuleTemplate(event) }
        }
    }

    /**
     * Stores the selection and sets the rule actions from the rule's status and the user's role.
     * An id not in the list is still stored, but every action stays off.
     */
    private fun selectRule(ruleId: UUID?) {
        val rule = _uiState.value.rules.find { it.id == ruleId }
        // The role is read at each selection rather than cached in the state.
        val isActive = AppStore.requireProfile().role == AppRole.ACTIVE
        val status = rule?.status
        // Worked case: an active user on an ACTIVE rule with 2 breaches gets breach, excuse,
        // deactivate, both proof actions and delete, and with 0 breaches excuse stays off. A
        // passive user on the same rule gets only confess. A DRAFT shows only accept and decline,
        // and only to the active side.
        _uiState.value = _uiState.value.copy(
            selectedRule = ruleId,
            selectedTemplate = null,
            // The active side reports, excuses, asks for proof and switches rules; the passive side
            // confesses.
            showBreach = isActive && status == RuleStatus.ACTIVE,
            showExcuse = isActive && status == RuleStatus.ACTIVE && (rule?.breaches ?: 0) > 0,
            showConfess = !isActive && status == RuleStatus.ACTIVE,
            showActivate = isActive && status == RuleStatus.INACTIVE,
            showDeactivate = isActive && status == RuleStatus.ACTIVE,
            showRequestProof = isActive && status == RuleStatus.ACTIVE,
            showScheduleProof = isActive && status == RuleStatus.ACTIVE,
            showDeleteButton = isActive && (status == RuleStatus.ACTIVE || status == RuleStatus.INACTIVE),
            // Drafts are suggestions of the passive side.
            showAcceptDeclineButton = isActive && status == RuleStatus.DRAFT,
            showAssignTemplate = false,
            showSuggestTemplate = false,
            showPublishButton = false,
            showUnPublishButton = false
        )
    }

    /**
     * Takes the rules the store emits; a selected rule keeps its selection, with its actions set
     * again from its new status.
     */
    internal fun applyObserved(rules: List<Rule>) {
        // The rules are stored before reselecting, because selectRule looks the id up in the
        // state's rule list.
        _uiState.value = _uiState.value.copy(rules = rules)
        val selectedRuleId = _uiState.value.selectedRule
        if (selectedRuleId != null) {
            // If the selected rule is missing from the new list, selectRule(null) clears the
            // selection and every rule action; with no rule selected, template flags are left as
            // they are.
            selectRule(selectedRuleId.takeIf { id -> rules.any { it.id == id } })
        }
    }

    /**
     * Resets both selections and every action flag so no action stays enabled for a selection that
     * is gone.
     */
    internal fun clearSelectionAndActions() {
        _uiState.value = _uiState.value.copy(
            selectedRule = null,
            selectedTemplate = null,
            showBreach = false,
            showExcuse = false,
            showConfess = false,
            showActivate = false,
            showDeactivate = false,
            showDeleteButton = false,
            showRequestProof = false,
            showScheduleProof = false,
            showAssignTemplate = false,
            showSuggestTemplate = false,
            showPublishButton = false,
            showUnPublishButton = false,
            showAcceptDeclineButton = false
        )
    }

    fun loadRules() {
        val selectedRelationId = AppStore.selectedRelationId.value
        // Without a relation nothing is loaded, and the spinner the caller showed is hidden here.
        if (selectedRelationId == null) {
            println("###### RulesViewModel -> RelationId == null!!!")
            hideSpinning()
        } else {
            println("###### RulesViewModel -> calling BusinessEvent.RefreshRules")
            // The relation id is read before launching; the call with it resolves to a loadRules
            // taking that id, not back to this method.
            screenModelScope.launch { loadRules(selectedRelationId) }
        }
    }

    fun loadRuleTemplates() {
        // The user id is read synchronously, so a missing profile fails here rather than inside
        // the coroutine.
        val currentUserId = AppStore.requireProfile().id
        println("###### RulesViewModel -> calling BusinessEvent.LoadRuleTemplates")
        screenModelScope.launch { loadRuleTemplates(currentUserId) }
    }

    fun loadTemplateCategories() {
        val currentUserId = AppStore.requireProfile().id
        println("###### RulesViewModel -> calling BusinessEvent.LoadCategories")
        screenModelScope.launch { loadTemplateCategories(currentUserId) }
    }

    override fun onDispose() {
        println("###### RulesViewModel dispose instanceId=$instanceId")
        // Resets the picker fields so nothing from this instance carries over.
        isRelationPickerOpen = false
        templateForAssignment = null
        ruleForSchedule = null
        // Cancelling both jobs stops this instance from receiving store emissions and business
        // results after disposal.
        eventsJob?.cancel()
        eventsJob = null
        rulesJob?.cancel()
        rulesJob = null
    }
}
