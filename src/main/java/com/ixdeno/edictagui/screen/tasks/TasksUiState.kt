/*
 * Holds one immutable snapshot of the tasks screen: the loaded tasks, templates and categories,
 * the selected task and template ids, a refreshing flag, flags for which action buttons show, and
 * the current mode.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskTemplate
import java.util.UUID

/**
 * With no arguments, the lists are empty, nothing is selected, every button is hidden and the mode
 * is TASK.
 */
data class TasksUiState(
    val tasks: List<Task> = emptyList(),
    val templates: List<TaskTemplate> = emptyList(),
    val categories: List<Category> = emptyList(),
    val selectedTask: UUID? = null,
    val selectedTemplate: UUID? = null,
    val isRefreshing: Boolean = false,
    val showCompletedButton: Boolean = false,
    val showAcceptRejectButton: Boolean = false,
    val showAssignTemplate: Boolean = false,
    val showSuggestTemplate: Boolean = false,
    val showDeleteButton: Boolean = false,
    val showPublishButton: Boolean = false,
    val showUnPublishButton: Boolean = false,
    val showAcceptDeclineButton: Boolean = false,
    val showActivateScheduleButton: Boolean = false,
    val showDeactivateScheduleButton: Boolean = false,
    val mode: TasksMode = TasksMode.TASK
)
