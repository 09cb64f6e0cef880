/*
 * Reacts to business result events for the punishments screen by updating the
 * PunishmentsViewModel's state, toggling the spinner and checkmark, and starting follow-up loads.
 * As a FlowCollector, it receives each collected event in emit, which dispatches on the event
 * type. Load results write punishments, templates or categories into _uiState through copy, while
 * save, delete, proof, suggestion and seen results start reloads whose answers come back here as
 * load results. A change of the selected relation switches between TEMPLATE and PUNISHMENT mode.
 * Template assignment runs as a three-step exchange through the relation picker, with
 * templateForAssignment and isRelationPickerOpen kept on the view model between the steps.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showCheckmark
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps no state of its own; every change goes into the view model passed in, including its
 * _uiState and the picker fields.
 */
internal class ResultEventCollector(
    private val viewModel: PunishmentsViewModel
) : FlowCollector<BusinessResultEvent> {

    /**
     * Runs once for each collected event; the two early returns only leave this method, since
     * nothing follows the when.
     */
    override suspend fun emit(event: BusinessResultEvent) {
        when (event) {
            is BusinessResultEvent.PunishmentsLoadSuccessful -> {
                println("###### PunishmentsViewModel received punishmentsLoadSuccessful")
                hideSpinning()
                // Replaces the whole state with a copy in which only punishments changes, so mode,
                // selection, templates and categories keep their values.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    punishments = event.punishments
                )
            }

            is BusinessResultEvent.PunishmentsLoadFailed -> {
                hideSpinning()
            }

            is BusinessResultEvent.PunishmentTemplatesLoadSuccessful -> {
                println("###### PunishmentsViewModel received PunishmentTemplatesLoadSuccessful Count: ${event.templates.size}")
                hideSpinning()
                viewModel._uiState.value = viewModel._uiState.value.copy(templates = event.templates)
            }

            is BusinessResultEvent.PunishmentTemplatesLoadFailed -> {
                hideSpinning()
            }

            is BusinessResultEvent.CategoriesLoadSuccessful -> {
                println("###### PunishmentsViewModel received CategoriesLoadSuccessful Count: ${event.categories.size}")
                hideSpinning()
                viewModel._uiState.value = viewModel._uiState.value.copy(categories = event.categories)
            }

            is BusinessResultEvent.SelectedRelationChanged -> {
                // Reads the id from AppStore rather than from the event, so the branch follows
                // whichever relation is current when this runs.
                val selectedRelationId = AppStore.selectedRelationId.value
                println("###### PunishmentsViewModel instanceId=${viewModel.instanceId} received SelectedRelationChanged: $selectedRelationId")
                if (selectedRelationId == null) {
                    // No relation selected -> Template mode, with the user's categories and templates
                    viewModel.clearSelectionAndActions()
                    viewModel._uiState.value = viewModel._uiState.value.copy(mode = PunishmentsMode.TEMPLATE)
                    // One spinner covers both loads below; their results return here as
                    // CategoriesLoadSuccessful and PunishmentTemplatesLoadSuccessful, and each of
                    // those branches calls hideSpinning.
                    showSpinning()
                    viewModel.loadTemplateCategories()
                    viewModel.loadPunishmentTemplates()
                } else {
                    // Relation selected -> Punishment mode
                    viewModel.clearSelectionAndActions()
                    viewModel._uiState.value = viewModel._uiState.value.copy(mode = PunishmentsMode.PUNISHMENT)
                    // Punishment mode re-sends ScreenShown, which loads (or marks seen) anew.
                    viewModel.onEvent(PunishmentsEvent.ScreenShown)
                }
            }

            is BusinessResultEvent.PunishmentSaveCompleted -> {
                // After a save the list is reloaded under a spinner, which the
                // PunishmentsLoadSuccessful or PunishmentsLoadFailed branch hides again.
                showSpinning()
                viewModel.loadPunishments()
            }

            is BusinessResultEvent.PunishmentTemplateSaveCompleted -> {
                showSpinning()
                viewModel.loadPunishmentTemplates()
            }

            is BusinessResultEvent.PunishmentDeleteSuccessful -> {
                // Selection and actions are cleared before the reload so that the selection does
                // not refer to the deleted punishment.
                viewModel.clearSelectionAndActions()
                viewModel.loadPunishments()
            }

            is BusinessResultEvent.PunishmentDeleteFailed -> {
                hideSpinning()
            }

            is BusinessResultEvent.PunishmentTemplateDeleteSuccessful -> {
                viewModel.clearSelectionAndActions()
                viewModel.loadPunishmentTemplates()
            }

            is BusinessResultEvent.PunishmentTemplateDeleteFailed -> {
                hideSpinning()
            }

            is BusinessResultEvent.MarkPunishmentsAsSeenCompleted -> {
                // The seen, proof and suggestion results all reload the punishment list without
                // showing the spinner first.
                viewModel.loadPunishments()
            }

            is BusinessResultEvent.PunishmentProofSuccessful -> {
                viewModel.loadPunishments()
            }

            is BusinessResultEvent.PunishmentTemplateSuggestionSuccessful -> {
                viewModel.loadPunishments()
            }

            is BusinessResultEvent.PunishmentPublishSuccessful -> {
                // Drops the published template from the selection and reloads the template list,
                // then swaps the spinner for the checkmark.
                viewModel._uiState.value = viewModel._uiState.value.copy(selectedTemplate = null)
                viewModel.loadPunishmentTemplates()
                hideSpinning()
                showCheckmark()
            }

            is BusinessResultEvent.AcceptRejectPunishmentProofSuccessful -> {
                viewModel.clearSelectionAndActions()
                viewModel.loadPunishments()
            }

            is BusinessResultEvent.PunishmentTemplateAssignmentRequiresRelationSelection -> {
                println("###### PunishmentsViewModel instanceId=${viewModel.instanceId} received PunishmentTemplateAssignmentRequiresRelationSelection templateId=${event.templateId}")
                // Prevents a second picker: while one is open, a repeated request is dropped and
                // templateForAssignment keeps its earlier id.
                if (viewModel.isRelationPickerOpen) {
                    println("###### PunishmentsViewModel instanceId=${viewModel.instanceId} ignoring ShowRelationPickerScreen because picker is already open")
                    return
                }
                // The id is stored before navigating so that RelationSelectionSuccessful, which
                // arrives later, knows which template to assign; the cancel branch clears it
                // again.
                viewModel.templateForAssignment = event.templateId
                viewModel.isRelationPickerOpen = true
                println("###### templateForAssignment set to: ${viewModel.templateForAssignment} (instanceId=${viewModel.instanceId})")
                // Opens the picker for the current profile's id; its outcome comes back as
                // RelationSelectionSuccessful or RelationSelectionCancelled.
                NavigationEventBus.send(NavigationEvent.ShowRelationPickerScreen(AppStore.requireProfile().id))
            }

            is BusinessResultEvent.PunishmentTemplateAssignmentSuccessful -> {
                showCheckmark()
            }

            is BusinessResultEvent.RelationSelectionCancelled -> {
                println("###### PunishmentsViewModel instanceId=${viewModel.instanceId} received RelationSelectionCancelled")
                viewModel.isRelationPickerOpen = false
                viewModel.templateForAssignment = null
            }

            is BusinessResultEvent.RelationSelectionSuccessful -> {
                println("###### PunishmentsViewModel instanceId=${viewModel.instanceId} received RelationSelectionSuccessful")
                // The open flag is cleared before the null check, so a later assignment request
                // can open the picker even if this success arrives with no stored template.
                viewModel.isRelationPickerOpen = false
                val templateId = viewModel.templateForAssignment
                if (templateId == null) {
                    println("###### PunishmentsViewModel -> RelationSelectionSuccessful but templateForAssignment is null")
                    return
                }
                // Cleared before sending, so a duplicate success event finds null and returns
                // instead of assigning twice. For example, template T picked for profiles A and B
                // sends AssignPunishmentTemplate(T, [A, B]) once.
                viewModel.templateForAssignment = null
                BusinessEventBus.send(BusinessEvent.AssignPunishmentTemplate(templateId, event.profileIds))
                println("###### SelectedRelations: ${event.profileIds}")
            }

            else -> {}
        }
    }
}
