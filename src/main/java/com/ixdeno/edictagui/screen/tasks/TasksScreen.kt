/*
 * Renders the tasks screen as one scrollable list: tasks grouped by status, or templates grouped
 * by category, depending on the mode in the view model's UI state. The list sits under a
 * pull-to-refresh container, with floating buttons and a floating menu on top. Every user action
 * runs one way: a click handler sends a TasksEvent to TasksViewModel.onEvent, and the result comes
 * back through the collected uiState. Both list composables keep their own scroll and
 * expand/collapse state and share SimpleLazyColumnScrollIndicator, which draws a thumb from an
 * estimated scroll position. The floating controls appear only while AppStore.selectedRelationId
 * is set, and several handlers call AppStore.requireProfile() or requirePreferences() while
 * composing or on click.
 */
package com.ixdeno.edictagui.screen.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Redeem
import androidx.compose.material.icons.outlined.RemoveShoppingCart
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictagui.component.EdictaCollapsableSection
import com.ixdeno.edictagui.component.EdictaFloatingButton
import com.ixdeno.edictagui.component.EdictaFloatingButtonRow
import com.ixdeno.edictagui.component.EdictaFloatingMenuItem
import com.ixdeno.edictagui.component.EdictaPullRefreshContainer
import com.ixdeno.edictagui.component.EdictaWatermark
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.home.HomeChromeStore
import java.util.UUID

/**
 * Screen entry point that gets its view model from Voyager's rememberScreenModel, scoped to the
 * receiving Screen, so the same TasksViewModel is reused across recompositions; a caller can pass
 * its own model instead.
 */
@Composable
fun Screen.TasksScreen(
    viewModel: TasksViewModel = rememberScreenModel {
        TasksViewModel()
    },
) {
    TasksScreenContent(viewModel)
}

/**
 * Builds the whole screen from a given view model, with no Screen receiver needed: the
 * mode-dependent list, the refresh container, and the floating controls whose entries depend on
 * the flags in uiState.
 */
@Composable
fun TasksScreenContent(
    viewModel: TasksViewModel,
) {
    // collectAsState recomposes this function whenever uiState emits, so every uiState read below,
    // including those captured by click lambdas, reflects the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Content starts below the system's safe-drawing top inset plus 64dp; for example, a 24dp
    // inset gives 88dp, and the lists and refresh indicator add another 12dp, so the first row
    // sits at 100dp.
    val topContentPadding =
        WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding() +
            64.dp

    // Keyed on Unit, so HomeChromeStore.reset() runs once when this content enters composition
    // rather than on every recomposition; nothing is undone on dispose.
    DisposableEffect(Unit) {
        HomeChromeStore.reset()
        onDispose {}
    }

    // Children are drawn in declaration order, so the watermark sits at the back, the list over
    // it, and the floating controls on top.
    Box(modifier = Modifier.fillMaxSize()) {
        EdictaWatermark(modifier = Modifier.align(Alignment.Center))
        Box(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // A pull sends PulledDown, and the spinner follows uiState.isRefreshing, so the view
            // model must clear that flag or the indicator stays visible.
            EdictaPullRefreshContainer(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { viewModel.onEvent(TasksEvent.PulledDown) },
                indicatorTopOffset = 12.dp + topContentPadding,
            ) {
                // When the mode changes, the other branch leaves composition and its remembered
                // scroll position and expanded sections are dropped; they start fresh when that
                // mode returns.
                when (uiState.mode) {
                    TasksMode.TASK -> TasksContent(
                        uiState = uiState,
                        selectedTaskId = uiState.selectedTask,
                        topContentPadding = 12.dp + topContentPadding,
                        onSelectTask = { taskId -> viewModel.onEvent(TasksEvent.SelectTask(taskId)) },
                    )

                    TasksMode.TEMPLATE -> TaskTemplatesContent(
                        uiState = uiState,
                        selectedTemplateId = uiState.selectedTemplate,
                        topContentPadding = 12.dp + topContentPadding,
                        onSelectTemplate = { templateId -> viewModel.onEvent(TasksEvent.SelectTemplate(templateId)) },
                    )
                }
            }
        }

        // Without a selected relation, neither the floating buttons nor the menu are shown, so no
        // add, delete or status action can be sent from this screen.
        if (AppStore.selectedRelationId != null) {

            // These ids are captured at composition, so every lambda below acts on the selection
            // as of the last recomposition.
            val selectedTaskId = uiState.selectedTask
            val selectedTemplateId = uiState.selectedTemplate

            // Shared by the Delete button and the Delete menu item; it sends the delete event that
            // matches the current mode, and does nothing when that mode has no selection.
            val deleteEvent: () -> Unit = {
                when (uiState.mode) {
                    TasksMode.TASK -> selectedTaskId?.let {
                        viewModel.onEvent(TasksEvent.DeleteTask(it))
                    }

                    TasksMode.TEMPLATE -> selectedTemplateId?.let {
                        viewModel.onEvent(TasksEvent.DeleteTemplate(it))
                    }
                }
            }
            // In task mode, the profile role is checked at click time: ACTIVE creates a task
            // directly, while any other role sends a suggestion instead. Template mode always
            // sends AddTemplate.
            val addEvent = {
                when (uiState.mode) {
                    TasksMode.TASK ->
                        if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                            viewModel.onEvent(TasksEvent.AddTask)
                        } else {
                            viewModel.onEvent(TasksEvent.SuggestTask)
                        }


                    TasksMode.TEMPLATE -> viewModel.onEvent(TasksEvent.AddTemplate)
                }
            }

            // listOfNotNull drops the null branch, so the row holds either Delete then Add, or
            // only Add; Add is always present and always last.
            val floatingButtons: List<@Composable () -> Unit> = listOfNotNull(
                if (uiState.showDeleteButton) {
                    {
                        EdictaFloatingButton(
                            icon = Icons.Outlined.Delete,
                            contentDescription = "Delete",
                            onClick = deleteEvent,
                            true,
                        )
                    }
                } else {
                    null
                },
                {
                    EdictaFloatingButton(
                        icon = Icons.Outlined.Add,
                        contentDescription = "Add",
                        onClick = addEvent,
                    )
                },
            )

            // Menu entries are added in this fixed order, and each flag gates its whole group, so
            // the menu shown to the user follows this sequence with absent groups skipped.
            val floatingMenuItems = buildList {
                // The same flag gates both Delete and Edit, so Edit is offered exactly when Delete
                // is.
                if (uiState.showDeleteButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_delete },
                            icon = Icons.Outlined.Delete,
                            onClick = deleteEvent,
                            isDestructive = true,
                        ),
                    )
                    // Edit dispatches on mode just like deleteEvent, sending no event when the
                    // current mode has nothing selected.
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_edit },
                            icon = Icons.Outlined.Edit,
                            onClick = {
                                when (uiState.mode) {
                                    TasksMode.TASK -> selectedTaskId?.let {
                                        viewModel.onEvent(TasksEvent.EditTask(it))
                                    }

                                    TasksMode.TEMPLATE -> selectedTemplateId?.let {
                                        viewModel.onEvent(TasksEvent.EditTemplate(it))
                                    }
                                }
                            },
                        ),
                    )
                }

                // Schedule activation always uses the selected task id, whatever the mode; with no
                // task selected the click sends nothing.
                if (uiState.showActivateScheduleButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_activate },
                            icon = Icons.Outlined.PlayArrow,
                            onClick = {
                                selectedTaskId?.let {
                                    viewModel.onEvent(TasksEvent.ActivateSchedule(it))
                                }
                            },
                        ),
                    )
                }

                if (uiState.showDeactivateScheduleButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_deactivate },
                            icon = Icons.Outlined.Pause,
                            onClick = {
                                selectedTaskId?.let {
                                    viewModel.onEvent(TasksEvent.DeactivateSchedule(it))
                                }
                            },
                        ),
                    )
                }

                // Publish and unpublish act on the selected template id and send nothing when no
                // template is selected.
                if (uiState.showPublishButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_publish_to_bazar },
                            icon = Icons.Outlined.ShoppingCart,
                            onClick = {
                                selectedTemplateId?.let {
                                    viewModel.onEvent(TasksEvent.PublishTemplate(it))
                                }
                            },
                        ),
                    )
                }

                if (uiState.showUnPublishButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_unpublish_from_bazar },
                            icon = Icons.Outlined.RemoveShoppingCart,
                            onClick = {
                                selectedTemplateId?.let {
                                    viewModel.onEvent(TasksEvent.UnPublishTemplate(it))
                                }
                            },
                        ),
                    )
                }

                // Suggesting a template carries the selected template id; with none selected the
                // click is ignored.
                if (uiState.showSuggestTemplate) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_suggest },
                            icon = Icons.Outlined.Redeem,
                            onClick = {
                                selectedTemplateId?.let {
                                    viewModel.onEvent(TasksEvent.SuggestTemplate(it))
                                }
                            },
                        ),
                    )
                }

                // These accept/reject entries carry the selected task id. The proof accept/reject
                // entries further down reuse the same titles and icons but send no id. If both
                // flags are set, the menu therefore shows two pairs with identical labels.
                if (uiState.showAcceptDeclineButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_accept },
                            icon = Icons.Outlined.ThumbUp,
                            onClick = {
                                selectedTaskId?.let {
                                    viewModel.onEvent(TasksEvent.AcceptSuggestion(it))
                                }
                            },
                        ),
                    )
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_reject },
                            icon = Icons.Outlined.ThumbDown,
                            onClick = {
                                selectedTaskId?.let {
                                    viewModel.onEvent(TasksEvent.RejectSuggestion(it))
                                }
                            },
                        ),
                    )
                }

                // Create is the only menu entry that is never gated, and it shares addEvent with
                // the floating Add button, so both follow the same role check.
                add(
                    EdictaFloatingMenuItem(
                        title = T { action_create },
                        icon = Icons.Outlined.Add,
                        onClick = addEvent,
                    ),
                )

                // ProofTask carries no id, so the view model must resolve which task is being
                // completed from its own state.
                if (uiState.showCompletedButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_complete },
                            icon = Icons.Outlined.Check,
                            onClick = {
                                viewModel.onEvent(TasksEvent.ProofTask)
                            },
                        ),
                    )
                }

                // All three proof actions carry no id, like ProofTask, and appear or disappear
                // together under one flag.
                if (uiState.showAcceptRejectButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_accept },
                            icon = Icons.Outlined.ThumbUp,
                            onClick = {
                                viewModel.onEvent(TasksEvent.AcceptProof)
                            },
                        ),
                    )
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_reject },
                            icon = Icons.Outlined.ThumbDown,
                            onClick = {
                                viewModel.onEvent(TasksEvent.RejectProof)
                            },
                        ),
                    )
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_redo },
                            icon = Icons.Outlined.Repeat,
                            onClick = {
                                viewModel.onEvent(TasksEvent.RedoProof)
                            },
                        ),
                    )
                }

                // Assigning a template uses the selected template id and sends nothing when no
                // template is selected.
                if (uiState.showAssignTemplate) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_assign_template },
                            icon = Icons.Outlined.PersonAdd,
                            onClick = {
                                selectedTemplateId?.let {
                                    viewModel.onEvent(TasksEvent.AssignTemplate(it))
                                }
                            },
                        ),
                    )
                }
            }

            // Aligned to the bottom end above the list; the lists' 180dp bottom content padding
            // lets their last rows scroll clear of these controls.
            EdictaFloatingButtonRow(
                modifier = Modifier.align(Alignment.BottomEnd),
                buttons = floatingButtons,
                menuItems = floatingMenuItems,
            )
        }
    }
}

/**
 * Shows tasks as collapsible sections, one per status in a fixed order. Each section has a header
 * with a count, followed by its tasks when expanded.
 */
@Composable
private fun TasksContent(
    uiState: TasksUiState,
    selectedTaskId: UUID?,
    onSelectTask: (UUID) -> Unit,
    topContentPadding: androidx.compose.ui.unit.Dp,
) {
    // This single list state is shared by the LazyColumn and the scroll indicator, so the
    // indicator reads the list's real layout.
    val listState = rememberLazyListState()

    // Regrouped only when the tasks list changes by equality; groupBy keeps each task's original
    // relative order within its status.
    val tasksByStatus = remember(uiState.tasks) {
        uiState.tasks.groupBy { task -> task.status }
    }

    // This list alone decides the section order; a status missing from it would never be rendered.
    // It is constant, so it is remembered without keys.
    val orderedStatuses = remember {
        listOf(
            TaskStatus.SCHEDULE_ACTIVE,
            TaskStatus.SCHEDULE_INACTIVE,
            TaskStatus.DRAFT,
            TaskStatus.NEW,
            TaskStatus.ACTIVE,
            TaskStatus.REVIEW,
            TaskStatus.APPROVED,
            TaskStatus.REJECTED,
            TaskStatus.ARCHIVED,
            TaskStatus.CLOSED,
        )
    }

    // Every section starts expanded. The map is replaced rather than mutated, so each toggle is a
    // new state value that triggers recomposition. Because it is not keyed on tasks, it survives
    // refreshes.
    var expandedSections by remember {
        mutableStateOf(orderedStatuses.associateWith { true })
    }

    // Picks the ACTIVE-role or the other-role wording for most statuses, while schedule statuses
    // share one title. Each call reads the profile, so a profile must be available while this list
    // composes.
    fun statusTitle(status: TaskStatus) = when (status) {
        TaskStatus.DRAFT -> T {
            if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                section_active_tasks_draft
            } else {
                section_passive_tasks_draft
            }
        }

        TaskStatus.NEW -> T {
            if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                section_active_tasks_new
            } else {
                section_passive_tasks_new
            }
        }

        TaskStatus.ACTIVE -> T {
            if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                section_active_tasks_active
            } else {
                section_passive_tasks_active
            }
        }

        TaskStatus.CLOSED -> T {
            if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                section_active_tasks_closed
            } else {
                section_passive_tasks_closed
            }
        }

        TaskStatus.ARCHIVED -> ""

        TaskStatus.REVIEW -> T {
            if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                section_active_tasks_review
            } else {
                section_passive_tasks_review
            }
        }

        TaskStatus.APPROVED -> T {
            if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                section_active_tasks_approved
            } else {
                section_passive_tasks_approved
            }
        }

        TaskStatus.REJECTED -> T {
            if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                section_active_tasks_rejected
            } else {
                section_passive_tasks_rejected
            }
        }

        TaskStatus.SCHEDULE_ACTIVE -> T { section_tasks_schedule_active }

        TaskStatus.SCHEDULE_INACTIVE -> T { section_tasks_schedule_inactive }
    }

    // The Box lets the scroll indicator overlay the list's right edge.
    Box(modifier = Modifier.fillMaxSize()) {
        // The 180dp bottom padding keeps the last task reachable above the floating controls.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(
                top = topContentPadding,
                bottom = 180.dp,
            ),
        ) {
            for (status in orderedStatuses) {
                // A status with no tasks has no key in the grouping, so it falls back to an empty
                // list.
                val tasksForStatus = tasksByStatus[status].orEmpty()
                // A section appears when it has tasks, or for every listed status when the
                // showAllTaskStatus preference is on.
                if (tasksForStatus.isNotEmpty() || AppStore.requirePreferences().showAllTaskStatus) {
                    val title = statusTitle(status)
                    // For example, a title "X" with 3 tasks becomes "X (3)", while an empty
                    // section shows the bare title.
                    val sectionTitle = if (tasksForStatus.isNotEmpty()) {
                        "$title (${tasksForStatus.size})"
                    } else {
                        title
                    }

                    // A blank title only occurs when the title is empty and the section has no
                    // tasks, such as ARCHIVED with no tasks and showAllTaskStatus on. Such a
                    // section is skipped entirely.
                    if (sectionTitle.isNotBlank()) {
                        val isExpanded = expandedSections[status] ?: true
                        // Header keys are strings built from the enum name, and task rows use
                        // their ids, so keys stay distinct. Task ids must be unique, since a
                        // LazyColumn rejects duplicate keys.
                        item(key = "section_$status") {
                            // The header's own content is empty; task rows are emitted as sibling
                            // items, so they stay lazily composed instead of living inside the
                            // header.
                            EdictaCollapsableSection(
                                title = sectionTitle,
                                isExpanded = isExpanded,
                                onExpandedChange = { expanded ->
                                    expandedSections = expandedSections + (status to expanded)
                                },
                            ) {}
                        }
                        // A collapsed section emits no rows at all, so its tasks cost nothing to
                        // compose.
                        if (isExpanded) {
                            // Each row receives its index and the whole status list, and the row
                            // key is the task's id.
                            items(
                                count = tasksForStatus.size,
                                key = { tasksForStatus[it].id },
                            ) { index ->
                                TaskListItem(index, tasksForStatus, selectedTaskId, onSelectTask)
                            }
                        }
                    }
                }
            }
        }

        SimpleLazyColumnScrollIndicator(
            listState = listState,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = topContentPadding, bottom = 96.dp)
                .offset(x = (-2).dp),
        )
    }
}

/**
 * Shows templates as collapsible sections, one per category, sorted by category title. Templates
 * without a category form a final section.
 */
@Composable
private fun TaskTemplatesContent(
    uiState: TasksUiState,
    selectedTemplateId: UUID?,
    onSelectTemplate: (UUID?) -> Unit,
    topContentPadding: androidx.compose.ui.unit.Dp,
) {
    val listState = rememberLazyListState()

    // The inverted preference is read on every composition and is passed as a key below, so
    // toggling the setting rebuilds the category order.
    val skipEmptyCategories = !AppStore.requirePreferences().showAllTemplateCategories

    // categoryId may be null, so the grouping can hold a null key for templates without a
    // category.
    val templatesByCategory = remember(uiState.templates) {
        uiState.templates.groupBy { template -> template.categoryId }
    }

    // Recomputed whenever the categories, the grouping, or the skip setting changes.
    val orderedCategoryIds = remember(
        uiState.categories,
        templatesByCategory,
        skipEmptyCategories
    ) {
        // Known ids come from the category list, while template ids may include ones with no
        // matching category.
        val knownCategoryIds = uiState.categories.map { it.id }
        val templateCategoryIds = templatesByCategory.keys.filterNotNull()

        // When skipping empty categories, only ids that have templates are kept; otherwise known
        // and template ids are merged, and distinct removes duplicates.
        val categoryIds = if (skipEmptyCategories) {
            templateCategoryIds.distinct()
        } else {
            (knownCategoryIds + templateCategoryIds).distinct()
        }

        // Ordering is by the category's title, falling back to the id's string when no category
        // matches. The comparison is a plain case-sensitive string order.
        val orderedKnownCategoryIds = categoryIds.sortedBy { categoryId ->
            uiState.categories
                .firstOrNull { it.id == categoryId }
                ?.title
                ?: categoryId.toString()
        }

        // The null group is appended after the sort, so "no category" is always the last section
        // whenever any template lacks a category.
        if (templatesByCategory.containsKey(null)) {
            orderedKnownCategoryIds + null
        } else {
            orderedKnownCategoryIds
        }
    }

    // Built from the first computed order and not keyed, so categories that appear later are
    // missing from the map and default to expanded.
    var expandedSections by remember {
        mutableStateOf(orderedCategoryIds.associateWith { true })
    }

    // A null id gets the localized no-category label; an id with no matching category shows its
    // UUID string.
    fun categoryTitle(categoryId: UUID?): String {
        if (categoryId == null) {
            return T { value_no_category }
        }

        return uiState.categories
            .firstOrNull { it.id == categoryId }
            ?.title
            ?: categoryId.toString()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(
                top = topContentPadding,
                bottom = 180.dp,
            ),
        ) {
            for (categoryId in orderedCategoryIds) {
                val templatesForCategory = templatesByCategory[categoryId].orEmpty()

                // With skipping on, empty categories are dropped. With it off, every known
                // category gets a header even without templates.
                if (templatesForCategory.isNotEmpty() || !skipEmptyCategories) {
                    val title = categoryTitle(categoryId)

                    // A blank title skips the header and also every template in that category, so
                    // those templates are not shown.
                    if (title.isBlank()) {
                        continue
                    }
                    val sectionTitle = if (templatesForCategory.isNotEmpty()) {
                        "$title (${templatesForCategory.size})"
                    } else {
                        title
                    }

                    // Categories absent from the map, such as those added after the first
                    // composition, default to expanded.
                    val isExpanded = expandedSections[categoryId] ?: true
                    // Keys read "category_" plus the id, or "category_none" for the null group.
                    // Template ids must be unique across the whole list.
                    item(
                        key = "category_${categoryId?.toString() ?: "none"}",
                    ) {
                        EdictaCollapsableSection(
                            title = sectionTitle,
                            isExpanded = isExpanded,
                            onExpandedChange = { expanded ->
                                expandedSections = expandedSections + (categoryId to expanded)
                            },
                        ) {}
                    }

                    // A collapsed category emits no template rows.
                    if (isExpanded) {
                        items(
                            count = templatesForCategory.size,
                            key = { templatesForCategory[it].id },
                        ) { index ->
                            TaskTemplateItem(index, templatesForCategory, selectedTemplateId, onSelectTemplate)
                        }
                    }


                }
            }
        }

        SimpleLazyColumnScrollIndicator(
            listState = listState,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = topContentPadding, bottom = 96.dp)
                .offset(x = (-2).dp),
        )
    }
}

/**
 * Draws a thin track with a thumb whose size and position are estimated from the visible items,
 * not measured from the real content height.
 */
@Composable
private fun SimpleLazyColumnScrollIndicator(
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    // layoutInfo is state-backed in LazyListState, so reading it here recomposes the indicator as
    // the list scrolls or re-lays out.
    val layoutInfo = listState.layoutInfo
    val totalItems = layoutInfo.totalItemsCount
    val visibleItems = layoutInfo.visibleItemsInfo

    // Hidden when the list is empty or every item is at least partly visible. Partly clipped items
    // count as visible, so a slightly overflowing list shows no indicator.
    if (totalItems <= 0 || visibleItems.isEmpty() || totalItems <= visibleItems.size) {
        return
    }

    val density = LocalDensity.current
    // The track height is in pixels and stays 0 until the first layout pass, so the thumb starts
    // at the top. The write in onGloballyPositioned then recomposes it into place.
    val trackHeight = remember { mutableStateOf(0) }

    // The scroll position is estimated from the average size of the visible items.
    val visibleCount = visibleItems.size
    // The floor of 1 guards against division by zero when computing progress.
    val hiddenItems = (totalItems - visibleCount).coerceAtLeast(1)
    // Falls back to 1px when every visible item has zero size, so the division below stays
    // defined.
    val averageVisibleItemSize = visibleItems
        .map { it.size }
        .average()
        .toFloat()
        .takeIf { it > 0f } ?: 1f

    // Progress is the first item's index plus the fraction of it scrolled away, divided by the
    // hidden count. For example, 20 items with 5 visible gives 15 hidden; at index 6 with 50px
    // scrolled and a 100px average, progress is 6.5/15 ≈ 0.43.
    val scrollProgress =
        (listState.firstVisibleItemIndex + listState.firstVisibleItemScrollOffset / averageVisibleItemSize) / hiddenItems

    // The thumb's share of the track equals the visible share of items, with a floor of 8%. So 5
    // of 20 gives 0.25, while 5 of 100 would be 0.05 and is raised to 0.08.
    val thumbFraction =
        (visibleCount.toFloat() / totalItems).coerceIn(0.08f, 1f)

    // Clamping keeps the thumb inside the track when estimated sizes overshoot.
    val thumbProgress =
        scrollProgress.coerceIn(0f, 1f)

    // The track fills the height left after the caller's top and bottom padding.
    // onGloballyPositioned comes before clip and background, so it records the full track size.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(4.dp)
            .onGloballyPositioned { coordinates ->
                trackHeight.value = coordinates.size.height
            }
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.18f)),
    ) {
        // The offset scales only the free space below the thumb, so at progress 1 the thumb's
        // bottom meets the track's end. For example, a 400dp track with fraction 0.25 and progress
        // 0.43 gives 400 × 0.75 × 0.43 ≈ 129dp.
        val thumbOffset =
            with(density) { trackHeight.value.toDp() } * (1f - thumbFraction) * thumbProgress

        // The thumb's height is its fraction of the track, and it is moved down from the top by
        // the computed offset.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(fraction = thumbFraction)
                .align(Alignment.TopCenter)
                .offset(y = thumbOffset)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.75f)),
        )
    }
}
