/*
 * Shows either the user's rules grouped by status or templates grouped by category, each group
 * under a collapsible header, with a floating button row and an overflow menu on top. State flows
 * one way: the view model's uiState is collected here, its mode picks which list renders, and its
 * show flags decide which actions appear. Every tap goes back as a RulesEvent through
 * viewModel.onEvent, carrying the selected rule or template id. The screen also clears
 * HomeChromeStore on entry and exit, and reads the profile and preferences from AppStore. A small
 * scroll indicator estimates its thumb position from the list's item counts.
 */
package com.ixdeno.edictagui.screen.rules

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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PendingActions
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Redeem
import androidx.compose.material.icons.outlined.RemoveShoppingCart
import androidx.compose.material.icons.outlined.Report
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.RuleStatus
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
 * Creates the view model with rememberScreenModel, so the same instance is kept for this screen
 * across recompositions, then hands it to the content; a caller may pass its own model instead.
 */
@Composable
fun Screen.RulesScreen(
    viewModel: RulesViewModel = rememberScreenModel { RulesViewModel() },
) {
    RulesScreenContent(
        viewModel = viewModel,
    )
}

/**
 * Renders the current uiState and forwards every user action to viewModel.onEvent; apart from
 * clearing HomeChromeStore it changes no state itself, so behaviour changes belong in the view
 * model or its state flags.
 */
@Composable
fun RulesScreenContent(
    viewModel: RulesViewModel,
) {
    val uiState by viewModel.uiState.collectAsState()
    val windowInsets = WindowInsets.safeDrawing.asPaddingValues()
    // The top inset is the safe-drawing top padding plus 64dp reserved above the content; with a
    // 24dp status bar this gives 88dp, and the list's top padding becomes 100dp.
    val topInset = windowInsets.calculateTopPadding() + 64.dp
    val listTopContentPadding = 12.dp + topInset
    // Keyed on Unit, the effect runs once when the screen enters composition, and onDispose runs
    // once when it leaves. Resetting in both places keeps whatever another screen left in
    // HomeChromeStore from showing here, and clears this screen's state when it goes.
    DisposableEffect(Unit) {
        HomeChromeStore.reset()
        onDispose {
            HomeChromeStore.reset()
        }
    }

    // These ids are captured on each recomposition and closed over by the click lambdas below; a
    // null id means nothing is selected, and the let guards then make those clicks do nothing.
    val selectedRuleId: UUID? = uiState.selectedRule
    val selectedTemplateId: UUID? = uiState.selectedTemplate


    // A Box draws its children in order, so the watermark sits behind the list and the floating
    // row, drawn last, stays on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        EdictaWatermark(modifier = Modifier.align(Alignment.Center))

        Box(modifier = Modifier.fillMaxSize()) {
            // Pull-to-refresh sends PulledDown, and the indicator is offset by the same top
            // padding as the list so it appears below the reserved top area.
            EdictaPullRefreshContainer(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { viewModel.onEvent(RulesEvent.PulledDown) },
                indicatorTopOffset = listTopContentPadding,
            ) {
                // Only one list is composed at a time, so switching mode drops the other list's
                // scroll position and collapsed-section state.
                when (uiState.mode) {
                    RulesMode.RULE -> {
                        RulesContent(
                            uiState = uiState,
                            selectedRuleId = selectedRuleId,
                            onSelectRule = { viewModel.onEvent(RulesEvent.SelectRule(it)) },
                            topContentPadding = listTopContentPadding,
                        )
                    }
                    RulesMode.TEMPLATE -> {
                        TemplatesContent(
                            uiState = uiState,
                            selectedTemplateId = selectedTemplateId,
                            onSelectTemplate = { viewModel.onEvent(RulesEvent.SelectTemplate(it)) },
                            topContentPadding = listTopContentPadding,
                        )
                    }
                }
            }
        }

        // The button row gets the delete button only while showDeleteButton is set; listOfNotNull
        // drops the null entry, which leaves just the add button.
        EdictaFloatingButtonRow(
            modifier = Modifier
                .align(Alignment.BottomEnd),
            buttons = listOfNotNull(
                if (uiState.showDeleteButton) {
                    @Composable {
                        EdictaFloatingButton(
                            icon = Icons.Outlined.Delete,
                            contentDescription = "Delete",
                            isDestructive = true,
                            onClick = {
                                when (uiState.mode) {
                                    // Delete uses the id that matches the current mode, so a stale
                                    // selection in the other mode is never deleted.
                                    RulesMode.RULE -> selectedRuleId?.let { ruleId ->
                                        viewModel.onEvent(RulesEvent.DeleteRule(ruleId))
                                    }
                                    RulesMode.TEMPLATE -> selectedTemplateId?.let { templateId ->
                                        viewModel.onEvent(RulesEvent.DeleteTemplate(templateId))
                                    }
                                }
                            },
                        )
                    }
                } else {
                    null
                },
                @Composable {
                    // show add button
                    EdictaFloatingButton(icon = Icons.Outlined.Add, "Add", onClick = {
                        when(uiState.mode) {
                            RulesMode.RULE -> {
                                // The role is read when the button is clicked, not during
                                // composition: ACTIVE users create a rule directly, and every
                                // other role sends a suggestion instead.
                                if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                                    // ACTIVE -> create
                                    viewModel.onEvent(RulesEvent.AddRule)
                                } else {
                                    // other roles -> suggest
                                    viewModel.onEvent(RulesEvent.SuggestRule)
                                }
                            }
                            RulesMode.TEMPLATE -> viewModel.onEvent(RulesEvent.AddTemplate)
                        }
                    })
                },
            ),
            menuItems = buildList {
                if (uiState.showDeleteButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_delete },
                            icon = Icons.Outlined.Delete,
                            onClick = {
                                when (uiState.mode) {
                                    RulesMode.RULE -> selectedRuleId?.let { ruleId ->
                                        viewModel.onEvent(RulesEvent.DeleteRule(ruleId))
                                    }
                                    RulesMode.TEMPLATE -> selectedTemplateId?.let { templateId ->
                                        viewModel.onEvent(RulesEvent.DeleteTemplate(templateId))
                                    }
                                }
                            },
                            isDestructive = true,
                        )
                    )
                }
                // Edit is gated by the same showDeleteButton flag, so edit and delete always
                // appear or vanish together, and edit targets the id that matches the mode.
                if (uiState.showDeleteButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_edit },
                            icon = Icons.Outlined.Edit,
                            onClick = {
                                when (uiState.mode) {
                                    RulesMode.RULE -> selectedRuleId?.let { ruleId ->
                                        viewModel.onEvent(RulesEvent.EditRule(ruleId))
                                    }
                                    RulesMode.TEMPLATE -> selectedTemplateId?.let { templateId ->
                                        viewModel.onEvent(RulesEvent.EditTemplate(templateId))
                                    }
                                }
                            },
                        )
                    )
                }
                // Publishing, unpublishing, suggesting and assigning act on the selected template
                // id whatever the mode, so their flags alone decide when they are offered.
                if (uiState.showPublishButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_publish_to_bazar },
                            icon = Icons.Outlined.ShoppingCart,
                            onClick = {
                                selectedTemplateId?.let { templateId ->
                                    viewModel.onEvent(RulesEvent.PublishTemplate(templateId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showUnPublishButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_unpublish_from_bazar },
                            icon = Icons.Outlined.RemoveShoppingCart,
                            onClick = {
                                selectedTemplateId?.let { templateId ->
                                    viewModel.onEvent(RulesEvent.UnPublishTemplate(templateId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showSuggestTemplate) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_suggest },
                            icon = Icons.Outlined.Redeem,
                            onClick = {
                                selectedTemplateId?.let { templateId ->
                                    viewModel.onEvent(RulesEvent.SuggestTemplate(templateId))
                                }
                            },
                        )
                    )
                }
                // Accept and reject share one flag and both act on the selected rule, so they
                // always appear as a pair.
                if (uiState.showAcceptDeclineButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_accept },
                            icon = Icons.Outlined.ThumbUp,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.AcceptSuggestion(ruleId))
                                }
                            },
                        )
                    )
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_reject },
                            icon = Icons.Outlined.ThumbDown,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.RejectSuggestion(ruleId))
                                }
                            },
                        )
                    )
                }
                // Create is the only menu item added without a flag, and it repeats the add
                // button's role check so both entry points behave the same way.
                add(
                    EdictaFloatingMenuItem(
                        title = T { action_create },
                        icon = Icons.Outlined.Add,
                        onClick = {
                            when(uiState.mode) {
                                RulesMode.RULE -> {
                                    if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                                        // ACTIVE -> create
                                        viewModel.onEvent(RulesEvent.AddRule)
                                    } else {
                                        // other roles -> suggest
                                        viewModel.onEvent(RulesEvent.SuggestRule)
                                    }
                                }
                                RulesMode.TEMPLATE -> viewModel.onEvent(RulesEvent.AddTemplate)
                            }
                        },
                    )
                )
                // The breach, excuse, confess, activate, deactivate, request-proof and
                // schedule-proof items each have their own flag and all act on the selected rule
                // id; without a selection, tapping one sends nothing.
                if (uiState.showBreach) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_breach },
                            icon = Icons.Outlined.Report,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.Breach(ruleId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showExcuse) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_excuse },
                            icon = Icons.Outlined.Check,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.Excuse(ruleId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showConfess) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_confess },
                            icon = Icons.Outlined.Report,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.Confess(ruleId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showActivate) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_activate },
                            icon = Icons.Outlined.PlayArrow,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.Activate(ruleId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showDeactivate) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_deactivate },
                            icon = Icons.Outlined.Pause,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.Deactivate(ruleId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showRequestProof) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_request_proof },
                            icon = Icons.Outlined.AssignmentTurnedIn,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.RequestProof(ruleId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showScheduleProof) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_schedule_proof },
                            icon = Icons.Outlined.PendingActions,
                            onClick = {
                                selectedRuleId?.let { ruleId ->
                                    viewModel.onEvent(RulesEvent.ScheduleProof(ruleId))
                                }
                            },
                        )
                    )
                }
                if (uiState.showAssignTemplate) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_assign_template },
                            icon = Icons.Outlined.PersonAdd,
                            onClick = {
                                selectedTemplateId?.let { templateId ->
                                    viewModel.onEvent(RulesEvent.AssignTemplate(templateId))
                                }
                            },
                        )
                    )
                }
            },
        )
    }
}

/**
 * Groups the rules by status into a fixed order of sections, each with a header that can be
 * toggled, and lists a section's rules only while that section is expanded.
 */
@Composable
private fun RulesContent(
    uiState: RulesUiState,
    selectedRuleId: UUID?,
    onSelectRule: (UUID?) -> Unit,
    topContentPadding: Dp,
) {
    val listState = rememberLazyListState()
    val rules = uiState.rules
    // Regrouping happens only when the rules list instance changes, not on every recomposition
    // such as a selection change.
    val rulesByStatus = remember(rules) { rules.groupBy { it.status } }
    val statusSections =
        remember {
            listOf(
                RuleStatus.DRAFT,
                RuleStatus.ACTIVE,
                RuleStatus.INACTIVE,
                RuleStatus.ARCHIVED,
            )
        }
    // Each map value is the expanded flag handed to the header, and every section starts expanded.
    // The remember has no key, so the map survives recomposition but is lost when this list leaves
    // composition.
    val collapsedStatuses = remember { mutableStateOf(statusSections.associateWith { true }) }

    // An archived section gets an empty base title, so when it has no rules its whole title is
    // blank and it is skipped, even when showAllRuleStatus is on.
    fun statusTitle(status: RuleStatus): String {
        return when (status) {
            RuleStatus.ACTIVE -> { T{section_rules_active} }
            RuleStatus.INACTIVE -> { T{section_rules_inactive} }
            RuleStatus.DRAFT -> { T{section_rules_draft} }
            RuleStatus.ARCHIVED -> { "" }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(top = topContentPadding, bottom = 180.dp),
        ) {
            for (status in statusSections) {
                val items = rulesByStatus[status].orEmpty()
                // empty sections are rendered only if showAllRuleStatus is set
                if (!items.isEmpty() || AppStore.requirePreferences().showAllRuleStatus) {
                    // The count suffix appears only for sections that have rules; three drafts
                    // give the draft title followed by " (3)".
                    val countLabel = if (items.isNotEmpty()) " (${items.size})" else ""
                    val title = "${statusTitle(status)}$countLabel"
                    if (title.isNotBlank()) {
                        // A status missing from the map defaults to expanded.
                        val isExpanded = collapsedStatuses.value[status] ?: true
                        // Toggling builds a new map with the plus operator instead of changing the
                        // old one, so the state sees a new value and recomposes. Section keys are
                        // strings and are unique per status.
                        item(key = "section_${status}") {
                            EdictaCollapsableSection(
                                title = title,
                                isExpanded = isExpanded,
                                onExpandedChange = { expanded ->
                                    collapsedStatuses.value = collapsedStatuses.value + (status to expanded)
                                },
                            ) {}
                        }

                        if (isExpanded) {
                            // Rows are keyed by each rule's id; LazyColumn rejects duplicate keys,
                            // so ids must be unique across the whole list. RulesItemContent's
                            // result is invoked with the item scope and index.
                            items(items.size, key = { items[it].id }) { index ->
                                RulesItemContent(items, selectedRuleId, onSelectRule)(this, index)
                            }
                        }
                    }
                }
            }
        }

        // The indicator overlays the list's right edge. Its top padding matches the list's, and
        // its bottom padding of 96dp keeps it above the floating buttons.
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
 * Groups templates by category id into sections ordered by title, with uncategorised templates
 * last, and uses the same expand and collapse handling as the rules list.
 */
@Composable
private fun TemplatesContent(
    uiState: RulesUiState,
    selectedTemplateId: UUID?,
    onSelectTemplate: (UUID?) -> Unit,
    topContentPadding: Dp,
) {
    val listState = rememberLazyListState()
    // Preferences are read on every composition, and showAllTemplateCategories is a key of the
    // section computation below, so toggling the preference rebuilds the sections.
    val askPrefs = AppStore.requirePreferences()
    val showAllTemplateCategories = askPrefs.showAllTemplateCategories

    val templatesByCategory =
        remember(uiState.templates) { uiState.templates.groupBy { it.categoryId } }
    val categorySections =
        remember(uiState.categories, templatesByCategory, showAllTemplateCategories) {
            // Null ids are filtered out here and put back at the end of the list. With show-all
            // on, the known categories are merged with every id that templates use, including ids
            // with no known category, then deduplicated. The result is sorted by display title,
            // and unknown ids sort by their id string. Example: categories Work and Home, and
            // templates in Home and in none; with the preference off the sections are [Home,
            // null], and with it on they are [Home, Work, null].
            val existingCategoryIds = templatesByCategory.keys.filterNotNull()
            val visibleCategoryIds = if (showAllTemplateCategories) {
                (uiState.categories.map { it.id } + existingCategoryIds).distinct()
            } else {
                existingCategoryIds.distinct()
            }
            val sortedVisibleCategoryIds = visibleCategoryIds.sortedBy { categoryTitle(uiState, it) }
            if (templatesByCategory.containsKey(null)) {
                sortedVisibleCategoryIds + listOf(null)
            } else {
                sortedVisibleCategoryIds
            }
        }
    // The initial map covers only the sections present at first composition; sections added later
    // are missing from it and fall back to expanded through the elvis default.
    val collapsedCategories = remember { mutableStateOf(categorySections.associateWith { true }) }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(top = topContentPadding, bottom = 180.dp),
        ) {
            for (categoryId in categorySections) {
                val items = templatesByCategory[categoryId].orEmpty()
                // Empty categories are skipped unless show-all is on; the null bucket is only a
                // section when some template has no category, so it is never empty.
                if (items.isEmpty() && !showAllTemplateCategories) {
                    continue
                }
                val countLabel = if (items.isNotEmpty()) " (${items.size})" else ""
                val title = categoryTitle(uiState, categoryId)
                // The blank check runs on the category title alone, so a category whose title is
                // blank gets no header, and its templates are not listed either.
                if (title.isNotBlank()) {
                    val isExpanded = collapsedCategories.value[categoryId] ?: true
                    // The null bucket uses the key "category_none", so its header key stays
                    // distinct from those of real categories.
                    item(key = "category_${categoryId ?: "none"}") {
                        EdictaCollapsableSection(
                            title = "$title$countLabel",
                            isExpanded = isExpanded,
                            onExpandedChange = { expanded ->
                                collapsedCategories.value = collapsedCategories.value + (categoryId to expanded)
                            },
                        ) {}
                    }

                    if (isExpanded) {
                        items(items.size, key = { items[it].id }) { index ->
                            TemplatesItemContent(items, selectedTemplateId, onSelectTemplate)(this, index)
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
 * Returns the localized no-category label for null, the matching category's title otherwise, and
 * the id as a string when the id matches no known category.
 */
private fun categoryTitle(state: RulesUiState, categoryId: UUID?): String {
    if (categoryId == null) return T{ value_no_category }
    return state.categories.firstOrNull { it.id == categoryId }?.title ?: categoryId.toString()
}

/**
 * Draws a thin vertical track with a thumb whose size and position are estimated from item counts
 * and the average height of the visible items, not from exact content height.
 */
@Composable
private fun SimpleLazyColumnScrollIndicator(
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    val layoutInfo = listState.layoutInfo
    val totalItems = layoutInfo.totalItemsCount
    val visibleItems = layoutInfo.visibleItemsInfo
    // Nothing is drawn when the list is empty, not yet laid out, or when every item is visible,
    // which means there is nothing to scroll.
    if (totalItems <= 0 || visibleItems.isEmpty() || totalItems <= visibleItems.size) {
        return
    }

    val density = LocalDensity.current
    // The track height is learned from layout, so it is 0 on the first frame and the thumb starts
    // at the top. The state write in onGloballyPositioned then recomposes it with the real height.
    var trackHeightPx by remember { mutableStateOf(0) }
    val visibleCount = visibleItems.size
    // At least 1, so the progress division below never divides by zero.
    val scrollableItems = (totalItems - visibleCount).coerceAtLeast(1)
    // The average pixel height of the visible items turns the first item's scroll offset into a
    // fraction of an item; a zero average falls back to 1 to avoid dividing by zero.
    val averageVisibleItemSize =
        visibleItems
            .map { item -> item.size }
            .average()
            .toFloat()
            .takeIf { it > 0f }
            ?: 1f
    // Example: with 20 items and 5 visible, 15 are scrollable. If the first visible index is 6 and
    // it is scrolled 40px with an 80px average, progress is (6 + 0.5) / 15, about 0.43.
    val progress =
        (listState.firstVisibleItemIndex + (listState.firstVisibleItemScrollOffset / averageVisibleItemSize)) /
            scrollableItems
    // The thumb's share of the track matches the visible share of the items: 5 of 20 gives 0.25.
    // The 0.08 floor keeps the thumb visible on long lists, where 5 of 200 would give only 0.025.
    val thumbFraction = ((visibleCount.toFloat()) / totalItems.toFloat()).coerceIn(0.08f, 1f)

    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(4.dp)
            .onGloballyPositioned { coordinates ->
                trackHeightPx = coordinates.size.height
            }
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.18f)),
    ) {
        val trackHeight = with(density) { trackHeightPx.toDp() }
        // The thumb can move only over the part of the track it does not cover. With a 400dp track
        // and a 0.25 thumb it travels 300dp, so a progress of 0.43 puts its top about 130dp down.
        val availableTravel = trackHeight * (1f - thumbFraction)
        // Progress is clamped because the estimate can fall outside 0 to 1 when item heights vary,
        // and the clamp keeps the thumb inside the track.
        val thumbOffset = availableTravel * progress.coerceIn(0f, 1f)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(thumbFraction)
                .align(Alignment.TopCenter)
                .offset(y = thumbOffset)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.75f)),
        )
    }
}
