/*
 * Turns business result events into updates of a TasksViewModel: it rewrites the view model's
 * uiState, shows or hides the spinner and checkmark, and calls the view model's load methods. Load
 * results copy their lists into uiState. Save, delete, schedule and proof results start a fresh
 * load, and the arm for that load's result later hides the spinner. Template assignment spans
 * several events: a request that needs a relation stores the template id and opens the picker, a
 * cancel clears it, and a successful selection consumes it to send AssignTaskTemplate. Events with
 * no arm fall to else and are ignored.
 */
package com.ixdeno.edictagui.screen.tasks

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

class TasksResultCollector(private val viewModel: TasksViewModel) :
    FlowCollector<BusinessResultEvent> {

    /**
     * Each arm that changes state replaces uiState.value with a copy, so fields it does not name,
     * such as mode when tasks arrive, keep their previous values.
     */
    override suspend fun emit(result: BusinessResultEvent) {
        when (result) {
            is BusinessResultEvent.TasksLoadSuccessful -> {
                println("###### TasksViewModel received TasksLoadSuccessful")
                hideSpinning()
                // The received list replaces the current tasks wholesale rather than being merged.
                viewModel._uiState.value = viewModel._uiState.value.copy(tasks = result.tasks)
            }
            is BusinessResultEvent.TasksLoadFailed -> {
                // On failure only the spinner is hidden; the tasks shown before stay in uiState.
                hideSpinning()
            }
            is BusinessResultEvent.TaskTemplatesLoadSuccessful -> {
                println("###### TasksViewModel received TaskTemplatesLoadSuccessful Count: ${result.templates.size}")
                hideSpinning()
                viewModel._uiState.value =
                    viewModel._uiState.value.copy(templates = result.templates)
            }
            is BusinessResultEvent.TaskTemplatesLoadFailed -> {
                hideSpinning()
            }
            is BusinessResultEvent.CategoriesLoadSuccessful -> {
                println("###### TasksViewModel received CategoriesLoadSuccessful Count: ${result.categories.size}")
                hideSpinning()
                viewModel._uiState.value =
                    viewModel._uiState.value.copy(categories = result.categories)
            }
            is BusinessResultEvent.SelectedRelationChanged -> {
                // The new relation is read from AppStore, not from the event, so the branch
                // follows whatever is stored when this runs.
                val relationId = AppStore.selectedRelationId.value
                println("###### TasksViewModel instanceId=${viewModel.instanceId} received SelectedRelationChanged: $relationId")

                // With no relation selected, only the template pane applies and the user's
                // categories and templates are loaded; with one selected, the task pane is shown
                // and ScreenShown re-runs its loading.
                if (relationId == null) {
                    viewModel.clearSelectionAndActions()
                    viewModel._uiState.value = viewModel._uiState.value.copy(
                        mode = TasksMode.TEMPLATE,
                    )
                    // One spinner covers two loads; whichever of the categories or templates
                    // success results arrives first hides it, since both arms call hideSpinning.
                    showSpinning()
                    viewModel.loadTemplateCategories()
                    viewModel.loadTaskTemplates()
                } else {
                    //default to the tasks pane
                    viewModel.clearSelectionAndActions()
                    viewModel._uiState.value =
                        viewModel._uiState.value.copy(mode = TasksMode.TASK)
                    viewModel.onEvent(TasksEvent.ScreenShown)
                }
            }
            is BusinessResultEvent.TaskSaveCompleted,
            BusinessResultEvent.NewScheduledInstancesCreated -> {
                // Both results trigger a task reload; the spinner shown here is hidden by the
                // TasksLoadSuccessful or TasksLoadFailed arm.
                showSpinning()
                viewModel.loadTasks()
            }
            is BusinessResultEvent.TaskDeleteSuccessful -> {
                viewModel.clearSelectionAndActions()
                showSpinning()
                viewModel.loadTasks()
            }
            is BusinessResultEvent.TaskTemplateSaveCompleted -> {
                showSpinning()
                viewModel.loadTaskTemplates()
            }
            is BusinessResultEvent.TaskDeleteFailed -> {
                hideSpinning()
            }
            is BusinessResultEvent.TaskTemplateDeleteSuccessful -> {
                viewModel.clearSelectionAndActions()
                showSpinning()
                viewModel.loadTaskTemplates()
            }
            is BusinessResultEvent.TaskTemplateDeleteFailed -> {
                hideSpinning()
            }
            is BusinessResultEvent.MarkTasksAsSeenCompleted -> {
                // Unlike the save and delete arms, this and the next few reloads show no spinner
                // before loading.
                viewModel.loadTasks()
            }
            is BusinessResultEvent.SetExpiredTasksToFailedSuccessful -> {
                // In TEMPLATE mode the result is dropped, so the task list picks up the change
                // only at its next load.
                if (viewModel._uiState.value.mode == TasksMode.TASK) viewModel.loadTasks()
            }
            is BusinessResultEvent.TaskProofSuccessful -> {
                viewModel.loadTasks()
            }
            is BusinessResultEvent.TaskTemplateSuggestionSuccessful -> {
                viewModel.loadTasks()
            }
            is BusinessResultEvent.TaskPublishSuccessful -> {
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    selectedTemplate = null
                )
                // hideSpinning follows the reload request, not its result, so the checkmark shows
                // without waiting for the new templates.
                viewModel.loadTaskTemplates()
                hideSpinning()
                showCheckmark()
            }
            is BusinessResultEvent.AcceptRejectTaskProofSuccessful -> {
                viewModel.clearSelectionAndActions()
                viewModel.loadTasks()
            }
            is BusinessResultEvent.TaskTemplateAssignmentRequiresRelationSelection -> {
                println("###### TasksViewModel instanceId=${viewModel.instanceId} received TaskTemplateAssignmentRequiresRelationSelection templateId=${result.templateId}")

                // If the picker is already open, a repeated event returns here and keeps the
                // earlier templateForAssignment, so a second picker is not opened.
                if (viewModel.isRelationPickerOpen) {
                    println("###### TasksViewModel instanceId=${viewModel.instanceId} ignoring ShowRelationPickerScreen because picker is already open")
                    return
                }

                // Both fields are set before navigating so that the picker's result arms below
                // find the pending template id.
                viewModel.templateForAssignment = result.templateId
                viewModel.isRelationPickerOpen = true

                println("###### templateForAssignment set to: ${viewModel.templateForAssignment} (instanceId=${viewModel.instanceId})")

                NavigationEventBus.send(NavigationEvent.ShowRelationPickerScreen(AppStore.requireProfile().id))
            }
            is BusinessResultEvent.TaskTemplateAssignmentSuccessful -> {
                showCheckmark()
            }
            is BusinessResultEvent.RelationSelectionCancelled -> {
                println("###### TasksViewModel instanceId=${viewModel.instanceId} received RelationSelectionCancelled")
                // Resetting both lets the next assignment request open the picker again and keeps
                // a later selection from using this template.
                viewModel.isRelationPickerOpen = false
                viewModel.templateForAssignment = null
            }
            is BusinessResultEvent.RelationSelectionSuccessful -> {
                println("###### TasksViewModel instanceId=${viewModel.instanceId} received RelationSelectionSuccessful")
                // The flag is reset before the null check, so an unmatched success still lets the
                // picker open again.
                viewModel.isRelationPickerOpen = false

                val templateId = viewModel.templateForAssignment ?: run {
                    println("###### TasksViewModel -> RelationSelectionSuccessful but templateForAssignment is null")
                    // With no pending template nothing is sent, for example when a success arrives
                    // after a cancel has reset the id.
                    return
                }
                // Clearing before sending means a repeated success event finds null and does not
                // assign the template twice.
                viewModel.templateForAssignment = null

                BusinessEventBus.send(
                    BusinessEvent.AssignTaskTemplate(
                        templateId = templateId,
                        profileIds = result.profileIds
                    )
                )

                println("###### SelectedRelations: ${result.profileIds}")
            }


            is BusinessResultEvent.TaskScheduleActivationSuccessful -> {
                // Activation and deactivation follow the same order: spinner, cleared selection,
                // then a task reload whose result hides the spinner.
                showSpinning()
                viewModel.clearSelectionAndActions()
                viewModel.loadTasks()
            }
            is BusinessResultEvent.TaskScheduleDeactivationSuccessful -> {
                showSpinning()
                viewModel.clearSelectionAndActions()
                viewModel.loadTasks()
            }
            else -> Unit
        }
    }
}
