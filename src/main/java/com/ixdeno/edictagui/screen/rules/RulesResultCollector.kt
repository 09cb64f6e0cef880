/*
 * Reacts to business result events for the rules screen. It toggles the spinner and checkmark,
 * writes templates, categories and mode into the view model's UI state, and triggers reloads
 * through the view model. It also drives two multi-step flows whose state lives in view model
 * fields. Template assignment uses isRelationPickerOpen and templateForAssignment: they are set
 * when a relation is required and consumed when selection succeeds or is cancelled. Proof
 * scheduling uses ruleForSchedule: it is set when a time plan is required and consumed when one is
 * chosen or cancelled.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showCheckmark
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.RuleRepository
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Has no fields besides the view model, so every piece of state it reads or writes lives there or
 * in AppStore.
 */
internal class RulesResultCollector(
    private val viewModel: RulesViewModel
) : FlowCollector<BusinessResultEvent> {

    /**
     * Each branch runs to completion inside emit, so a slow bus send or repository read delays
     * handling of the next event collected from the same flow.
     */
    override suspend fun emit(value: BusinessResultEvent) {
        // Events matched by no branch fall into the empty else and are ignored.
        when (value) {
            is BusinessResultEvent.RequestRuleProofSuccessful -> {
                hideSpinning()
                println("###### showing checkmark")
                showCheckmark()
            }
            is BusinessResultEvent.RulesLoadFailed -> {
                hideSpinning()
            }
            is BusinessResultEvent.RulesLoadSuccessful -> {
                hideSpinning()
            }
            is BusinessResultEvent.RuleTemplatesLoadSuccessful -> {
                println(
                    "###### RulesViewModel received RuleTemplatesLoadSuccessful " +
                            "Count: ${value.templates.size}"
                )
                hideSpinning()

                // The state is copied with only templates replaced, so mode, selection and
                // categories keep their current values.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    templates = value.templates
                )
            }
            is BusinessResultEvent.CategoriesLoadSuccessful -> {
                println(
                    "###### RulesViewModel received CategoriesLoadSuccessful " +
                            "Count: ${value.categories.size}"
                )
                hideSpinning()

                viewModel._uiState.value = viewModel._uiState.value.copy(
                    categories = value.categories
                )
            }
            is BusinessResultEvent.RuleTemplatesLoadFailed -> {
                hideSpinning()
            }
            is BusinessResultEvent.SelectedRelationChanged -> {
                // The selection is read from AppStore rather than from the event, so the branch
                // acts on whichever relation is current when it runs.
                val selectedId = AppStore.selectedRelationId.value
                println("###### RulesViewModel received SelectedRelationChanged: $selectedId")
                // no relation selected
                if (selectedId == null) {
                    // With no relation, the screen switches to template mode and loads both
                    // categories and templates. The spinner is shown before these loads, and the
                    // template and category success branches hide it.
                    viewModel.clearSelectionAndActions()
                    viewModel._uiState.value = viewModel._uiState.value.copy(
                        mode = RulesMode.TEMPLATE
                    )
                    showSpinning()
                    viewModel.loadTemplateCategories()
                    viewModel.loadRuleTemplates()
                // a relation is selected
                } else {
                    // In both cases selection and actions are cleared before the mode changes, so
                    // nothing selected under the previous relation carries over into the new list.
                    viewModel.clearSelectionAndActions()
                    viewModel._uiState.value = viewModel._uiState.value.copy(
                        mode = RulesMode.RULE
                    )
                    showSpinning()
                    viewModel.loadRules()
                }
            }
            is BusinessResultEvent.RuleActivationSuccessful -> {
                hideSpinning()
                viewModel.loadRules()
            }
            is BusinessResultEvent.RulePublishSuccessful -> {
                // The selected template is cleared before templates are reloaded, so the screen
                // does not keep pointing at the published template.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    selectedTemplate = null
                )
                viewModel.loadRuleTemplates()
                hideSpinning()
                showCheckmark()
            }
            is BusinessResultEvent.RuleDeactivationSuccessful -> {
                hideSpinning()
                viewModel.loadRules()
            }
            is BusinessResultEvent.RuleSaveCompleted -> {
                // The spinner is shown again before reloading, and the RulesLoadSuccessful or
                // RulesLoadFailed branch is where it is hidden.
                showSpinning()
                viewModel.loadRules()
            }
            is BusinessResultEvent.RuleTemplateSaveCompleted -> {
                // The spinner stays visible until the RuleTemplatesLoadSuccessful or
                // RuleTemplatesLoadFailed branch hides it.
                showSpinning()
                viewModel.loadRuleTemplates()
            }
            is BusinessResultEvent.RuleDeleteSuccessful -> {
                // Clearing selection before the reload keeps the deleted rule from remaining
                // selected once the new list arrives.
                viewModel.clearSelectionAndActions()
                viewModel.loadRules()
            }
            is BusinessResultEvent.RuleDeleteFailed -> {
                hideSpinning()
            }
            is BusinessResultEvent.RuleTemplateDeleteSuccessful -> {
                viewModel.clearSelectionAndActions()
                viewModel.loadRuleTemplates()
            }
            is BusinessResultEvent.RuleTemplateDeleteFailed -> {
                hideSpinning()
            }
            is BusinessResultEvent.BreachRuleSuccessful -> {
                // A breach or an applied template suggestion only needs a fresh rules list, and no
                // spinner is shown for it here.
                viewModel.loadRules()
            }
            is BusinessResultEvent.RuleTemplateSuggestionSuccessful -> {
                viewModel.loadRules()
            }
            is BusinessResultEvent.RuleTemplateAssignmentRequiresRelationSelection -> {
                println(
                    "###### RulesViewModel instanceId=${viewModel.instanceId} received " +
                            "RuleTemplateAssignmentRequiresRelationSelection " +
                            "templateId=${value.templateId}"
                )
                // Ignore repeated requests if the picker is already open
                if (viewModel.isRelationPickerOpen) {
                    println(
                        "###### RulesViewModel instanceId=${viewModel.instanceId} " +
                                "ignoring ShowRelationPickerScreen because picker is already open"
                    )
                    // Returning here leaves templateForAssignment unchanged, so the template from
                    // the first request is the one that gets assigned.
                    return
                }

                // Both fields are set before navigating, so the later selection branches can find
                // them. For example, template T stored here is sent together with the chosen
                // profile ids when RelationSelectionSuccessful arrives.
                viewModel.templateForAssignment = value.templateId
                viewModel.isRelationPickerOpen = true
                println(
                    "###### templateForAssignment set to: ${viewModel.templateForAssignment} " +
                            "(instanceId=${viewModel.instanceId})"
                )

                val currentProfileId = AppStore.requireProfile().id
                NavigationEventBus.send(NavigationEvent.ShowRelationPickerScreen(currentProfileId))
            }
            is BusinessResultEvent.RuleTemplateAssignmentSuccessful -> {
                showCheckmark()
            }
            is BusinessResultEvent.RelationSelectionCancelled -> {
                println(
                    "###### RulesViewModel instanceId=${viewModel.instanceId} received " +
                            "RelationSelectionCancelled"
                )
                viewModel.isRelationPickerOpen = false
                viewModel.templateForAssignment = null
            }
            is BusinessResultEvent.RelationSelectionSuccessful -> {
                println(
                    "###### RulesViewModel instanceId=${viewModel.instanceId} received " +
                            "RelationSelectionSuccessful"
                )
                // The picker flag is cleared even when no template is pending, so a later
                // assignment request can open the picker again.
                viewModel.isRelationPickerOpen = false
                val templateId = viewModel.templateForAssignment
                if (templateId == null) {
                    println(
                        "###### RulesViewModel -> RelationSelectionSuccessful but " +
                                "templateForAssignment is null"
                    )
                    return
                }
                // The pending template is cleared before sending, so a repeated success event
                // finds null and returns without assigning twice.
                viewModel.templateForAssignment = null

                BusinessEventBus.send(
                    BusinessEvent.AssignRuleTemplate(
                        templateId,
                        value.profileIds
                    )
                )
                println("###### SelectedRelations: ${value.profileIds}")
            }
            is BusinessResultEvent.ScheduleRuleProofRequiresTimePlan -> {
                // ruleForSchedule is stored before the lookup and stays set even when the lookup
                // fails and the branch returns early.
                viewModel.ruleForSchedule = value.ruleId

                // Best-effort: read rule to prefill TimePlan (may return null)
                val rule = try {
                    // Any exception from the repository read becomes null and takes the same early
                    // return as a missing rule.
                    RuleRepository().get(value.ruleId)
                } catch (e: Exception) {
                    null
                }

                if(rule == null) {
                    println("###### RulesViewModel -> ScheduleRuleProofRequiresTimePlan " +
                        "but rule could not be loaded for id=${value.ruleId}")
                    return
                }

                // The time plan screen is prefilled from the stored rule's repetition, schedule
                // and visibilityUntilStart, with showDays set to false.
                NavigationEventBus.send(
                    NavigationEvent.ShowTimePlanScreen(
                        showDays = false,
                        repetition = rule.repetition,
                        schedule = rule.schedule,
                        visibilityUntilStartMode = rule.visibilityUntilStart
                    ))
            }
            is BusinessResultEvent.TimePlanSelectionSuccessful -> {
                // The spinner is shown before the null check and hidden on the early return, so it
                // stays up only when a save event is actually sent.
                showSpinning()
                val ruleId = viewModel.ruleForSchedule
                if (ruleId == null) {
                    println(
                        "###### RulesViewModel -> TimePlanelectionSuccessful but " +
                                "ruleForSchedule is null"
                    )
                    hideSpinning()
                    return
                }

                BusinessEventBus.send(
                    BusinessEvent.ScheduleRuleProofSave(
                        ruleId = ruleId,
                        schedule = value.schedule,
                        repetition = value.repetition,
                        visibilityUntilStart = value.visibilityUntilStart
                    )
                )

                // ruleForSchedule is cleared only after the send, so a second selection event
                // without a new request takes the null path.
                viewModel.ruleForSchedule = null
            }
            is BusinessResultEvent.TimePlanSelectionCancelled -> {
                // Cancelling the time plan also resets the template assignment fields, so both
                // pending flows end at the same point.
                viewModel.ruleForSchedule = null
                viewModel.isRelationPickerOpen = false
                viewModel.templateForAssignment = null
            }
            else -> { }
        }
    }
}
