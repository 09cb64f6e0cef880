/*
 * Shows a list of either punishments grouped by status or templates grouped by category, plus a
 * bottom-end row of floating actions. Every user action becomes a PunishmentsEvent passed to the
 * view model's onEvent, and all content is drawn from the uiState flow collected from that view
 * model. The uiState mode picks which list is shown, and its boolean flags decide which menu
 * entries appear. AppStore supplies the selected relation, the profile role and display
 * preferences, which are read during composition and inside click handlers. Each list gets its own
 * scroll indicator, computed from the LazyListState layout info.
 */
package com.ixdeno.edictagui.screen.punishments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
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
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Redeem
import androidx.compose.material.icons.outlined.RemoveShoppingCart
import androidx.compose.material.icons.outlined.Repeat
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
import com.ixdeno.edictacore.domain.PunishmentStatus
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
 * Voyager Screen extension, so rememberScreenModel can scope the default PunishmentsViewModel to
 * this screen. The same instance is then reused across recompositions and handed to the content
 * composable.
 */
@Composable
fun Screen.PunishmentsScreen(viewModel: PunishmentsViewModel = rememberScreenModel { PunishmentsViewModel() }) {
    PunishmentScreenContent(viewModel)
}

/**
 * Splits the screen-level view model lookup from the UI, so the content can be called with any
 * PunishmentsViewModel. It wraps the mode-specific list in a pull-to-refresh container and layers
 * the action row over it in the same Box.
 */
@Composable
fun PunishmentScreenContent(viewModel: PunishmentsViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val safeDrawingPadding = WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding()
    // Lists start below the top safe area plus a 64 dp band and 12 dp of spacing; a 24 dp inset
    // gives 24 + 64 + 12 = 100 dp. The pull-refresh indicator uses the same offset.
    val topContentPadding = safeDrawingPadding + 64.dp + 12.dp

    val selectedPunishment = uiState.selectedPunishment
    val selectedTemplate = uiState.selectedTemplate

    // Keyed on Unit, so HomeChromeStore.reset() runs once when this content enters composition,
    // not on every recomposition; nothing is undone on dispose.
    DisposableEffect(Unit) {
        HomeChromeStore.reset()
        onDispose {}
    }

    Box(Modifier.fillMaxSize()) {
        EdictaWatermark(
            modifier = Modifier.align(Alignment.Center)
        )
        Box(modifier = Modifier.fillMaxSize()) {
            // A pull only sends PulledDown. The spinner follows uiState.isRefreshing, so the view
            // model decides when it stops.
            EdictaPullRefreshContainer(
                isRefreshing = uiState.isRefreshing,
                onRefresh = {
                    viewModel.onEvent(PunishmentsEvent.PulledDown)
                },
                indicatorTopOffset = topContentPadding
            ) {
                // Only the list for the current mode is composed. Each list's LazyListState and
                // expanded-section map are remembered inside it, so switching modes and back
                // starts that list fresh.
                when (uiState.mode) {
                    PunishmentsMode.PUNISHMENT -> {
                        PunishmentsContent(
                            uiState = uiState,
                            selectedPunishmentId = selectedPunishment,
                            onSelectPunishment = { punishmentId ->
                                viewModel.onEvent(PunishmentsEvent.SelectPunishment(punishmentId))
                            },
                            topContentPadding = topContentPadding,
                        )
                    }

                    PunishmentsMode.TEMPLATE -> {
                        PunishmentTemplatesContent(
                            uiState = uiState,
                            selectedTemplateId = selectedTemplate,
                            onSelectTemplate = { templateId ->
                                viewModel.onEvent(PunishmentsEvent.SelectTemplate(templateId))
                            },
                            topContentPadding = topContentPadding,
                        )
                    }
                }
            }
        }

        // The whole action row is left out while AppStore has no selected relation. The check is
        // read in composition, so it is re-evaluated only when this content recomposes.
        if (AppStore.selectedRelationId != null) {
            val punishmentId = selectedPunishment
            val templateId = selectedTemplate

            // Uses the selection captured at this composition for the current mode; with nothing
            // selected in that mode the click does nothing. For example, in TEMPLATE mode with
            // templateId null, no event is sent.
            val deleteAction: () -> Unit = {
                when (uiState.mode) {
                    PunishmentsMode.PUNISHMENT -> punishmentId?.let {
                        viewModel.onEvent(PunishmentsEvent.DeletePunishment(it))
                    }

                    PunishmentsMode.TEMPLATE -> templateId?.let {
                        viewModel.onEvent(PunishmentsEvent.DeleteTemplate(it))
                    }
                }
            }

            // Same selection and mode rule as deleteAction, sending the edit event instead.
            val editAction: () -> Unit = {
                when (uiState.mode) {
                    PunishmentsMode.PUNISHMENT -> punishmentId?.let {
                        viewModel.onEvent(PunishmentsEvent.EditPunishment(it))
                    }

                    PunishmentsMode.TEMPLATE -> templateId?.let {
                        viewModel.onEvent(PunishmentsEvent.EditTemplate(it))
                    }
                }
            }

            // The profile role is read at click time, not at composition. An ACTIVE role creates a
            // punishment directly, while any other role sends a suggestion instead. In TEMPLATE
            // mode the role is not checked.
            val addAction : () -> Unit = {
                when (uiState.mode) {
                    PunishmentsMode.PUNISHMENT -> {
                        if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                            viewModel.onEvent(PunishmentsEvent.AddPunishment)
                        } else {
                            viewModel.onEvent(PunishmentsEvent.SuggestPunishment)
                        }
                    }

                    PunishmentsMode.TEMPLATE -> {
                        viewModel.onEvent(PunishmentsEvent.AddTemplate)
                    }
                }
            }

            val showDelete = uiState.showDeleteButton

            // listOfNotNull drops the delete button when showDeleteButton is false, so the row
            // holds either [Delete, Add] or just [Add]. Add is always present.
            val primaryButtons = listOfNotNull(
                if (showDelete) {
                    @Composable {
                        EdictaFloatingButton(
                            icon = Icons.Outlined.Delete,
                            contentDescription = "Delete",
                            onClick = deleteAction,
                            isDestructive = true
                        )
                    }
                } else null,
                @Composable {
                    EdictaFloatingButton(
                        icon = Icons.Outlined.Add,
                        contentDescription = "Add",
                        onClick = addAction
                    )
                },
            )

            // The menu is rebuilt on each composition in a fixed order: delete/edit, publish,
            // unpublish, suggest, accept/reject suggestion, create, complete, accept/reject/redo
            // proof, assign. The view model's uiState flags decide which entries are included.
            val menuItems = buildList{
                if (showDelete) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_delete },
                            icon = Icons.Outlined.Delete,
                            onClick = deleteAction,
                            isDestructive = true
                        )
                    )
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_edit },
                            icon = Icons.Outlined.Edit,
                            onClick = editAction
                        )
                    )
                }
                // The publish, unpublish, suggest and assign entries act on the selected template
                // and do nothing when none is selected, even if their flag is set.
                if (uiState.showPublishButton) {
                    add(
                        EdictaFloatingMenuItem(
                        title = T { action_publish_to_bazar },
                        icon = Icons.Outlined.ShoppingCart,
                        onClick = {
                            selectedTemplate?.let {
                                viewModel.onEvent(PunishmentsEvent.PublishTemplate(it))
                            }
                        }
                        )
                    )
                }
                if (uiState.showUnPublishButton) {
                    add(
                        EdictaFloatingMenuItem(
                        title = T { action_unpublish_from_bazar },
                        icon = Icons.Outlined.RemoveShoppingCart,
                        onClick = {
                            selectedTemplate?.let {
                                viewModel.onEvent(PunishmentsEvent.UnPublishTemplate(it))
                            }
                        }
                        )
                    )
                }
                if (uiState.showSuggestTemplate) {
                    add(
                        EdictaFloatingMenuItem(
                        title = T { action_suggest },
                        icon = Icons.Outlined.Redeem,
                        onClick = {
                            selectedTemplate?.let {
                                viewModel.onEvent(PunishmentsEvent.SuggestTemplate(it))
                            }
                        }
                        )
                    )
                }
                // These Accept and Reject entries carry the selected punishment id to the
                // suggestion events. The later pair with the same titles sends the proof events,
                // which take no id.
                if (uiState.showAcceptDeclineButton) {
                    add(
                        EdictaFloatingMenuItem(
                        title = T { action_accept },
                        icon = Icons.Outlined.ThumbUp,
                        onClick = {
                            selectedPunishment?.let {
                                viewModel.onEvent(PunishmentsEvent.AcceptSuggestion(it))
                            }
                        }
                        )
                    )
                    add(
                        EdictaFloatingMenuItem(
                        title = T { action_reject },
                        icon = Icons.Outlined.ThumbDown,
                        onClick = {
                            selectedPunishment?.let {
                                viewModel.onEvent(PunishmentsEvent.RejectSuggestion(it))
                            }
                        }
                        )
                    )
                }
                // Create is always in the menu and shares addAction, so it follows the same role
                // and mode rules as the Add button.
                add(
                    EdictaFloatingMenuItem(
                        title = T { action_create },
                        icon = Icons.Outlined.Add,
                        onClick = addAction
                    )
                )
                // Sends ProofPunishment with no id, so the view model must know which punishment
                // is meant.
                if (uiState.showCompletedButton) add(EdictaFloatingMenuItem(T { action_complete }, Icons.Outlined.Check, { viewModel.onEvent(PunishmentsEvent.ProofPunishment) }))
                if (uiState.showAcceptRejectButton) {
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_accept },
                            icon = Icons.Outlined.ThumbUp,
                            onClick = { viewModel.onEvent(PunishmentsEvent.AcceptProof) }
                        )
                    )
                    add(
                        EdictaFloatingMenuItem(
                            title = T { action_reject },
                            icon = Icons.Outlined.ThumbDown,
                            onClick = {viewModel.onEvent(PunishmentsEvent.RejectProof)}
                        )
                    )
                    add(
                        EdictaFloatingMenuItem(
                        title = T { action_redo },
                        icon = Icons.Outlined.Repeat,
                        onClick = { viewModel.onEvent(PunishmentsEvent.RedoProof) }
                        )
                    )
                }
                // Only the template id is sent; choosing whom to assign it to is left to the view
                // model.
                if (uiState.showAssignTemplate) {
                    add(
                        EdictaFloatingMenuItem(
                        title = T { action_assign_template },
                        icon = Icons.Outlined.PersonAdd,
                        onClick = {
                            selectedTemplate?.let { templateId ->
                                viewModel.onEvent(
                                    PunishmentsEvent.AssignTemplate(templateId)
                                )
                            }
                        }
                        )
                    )
                }
            }

            // Aligned to the bottom-end of the outer Box, so it floats over both the watermark and
            // the list.
            EdictaFloatingButtonRow(
                modifier = Modifier.align(Alignment.BottomEnd),
                buttons = primaryButtons,
                menuItems = menuItems,
            )
        }
    }
}

/**
 * Draws one collapsible header per status in statusOrder, followed by that status's punishments
 * while the section is expanded. A selection is reported by id through onSelectPunishment.
 */
@Composable
private fun PunishmentsContent(
    uiState: PunishmentsUiState,
    selectedPunishmentId: UUID?,
    onSelectPunishment: (UUID) -> Unit, topContentPadding: Dp,
) {
    val listState = rememberLazyListState()
    // Grouping is recomputed only when the punishments list changes, not on every recomposition.
    // Statuses with no punishments have no entry in the map.
    val groupedPunishments = remember(uiState.punishments) { uiState.punishments.groupBy { it.status } }

    // Fixes the top-to-bottom section order, whatever order the punishments arrive in.
    val statusOrder = listOf(
        PunishmentStatus.DRAFT,
        PunishmentStatus.NEW,
        PunishmentStatus.ACTIVE,
        PunishmentStatus.REVIEW,
        PunishmentStatus.APPROVED,
        PunishmentStatus.REJECTED,
        PunishmentStatus.ARCHIVED,
        PunishmentStatus.CLOSED,
    )

    // Starts with every status expanded. The map is remembered without a key, so toggles survive
    // recompositions and new data but are lost when this composable leaves composition.
    val expandedSections = remember { mutableStateOf(statusOrder.associateWith { true }) }

    Box(modifier = Modifier.fillMaxSize()) {
        // The 180 dp bottom padding leaves space after the last row, below the bottom-end action
        // row.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(top = topContentPadding, bottom = 180.dp),
        ) {
            statusOrder.forEach { status ->
                val statusPunishments = groupedPunishments[status].orEmpty()
                // An empty status is skipped unless the showAllPunishmentStatus preference is on,
                // in which case its header is shown with no count.
                if (statusPunishments.isEmpty() && !AppStore.requirePreferences().showAllPunishmentStatus) return@forEach // Skip the section if it's empty

                val count = statusPunishments.count()
                val title = statusTitle(status)

                // For example, three NEW punishments give "<localized NEW title> (3)", and an
                // empty section shows the bare title.
                val headerTitle = if (count > 0) "$title ($count)" else title

                // ARCHIVED has an empty title, so its header is blank and skipped when it has no
                // items; with two archived items the header is " (2)", which is not blank and is
                // shown.
                if (headerTitle.isBlank()) return@forEach

                val isExpanded = expandedSections.value[status] ?: true

                // Header keys are strings prefixed per status, while item keys are punishment ids.
                // This keeps every key in the LazyColumn distinct.
                item(key = "section_$status") {
                    // A new map is assigned rather than the old one being changed in place. Only
                    // assigning a new value to the MutableState triggers recomposition.
                    EdictaCollapsableSection(
                        title = headerTitle,
                        isExpanded = isExpanded,
                        onExpandedChange = { expanded ->
                            expandedSections.value = expandedSections.value.toMutableMap().also { map ->
                                map[status] = expanded
                            }
                        }
                    ) {}
                }

                if (isExpanded) {
                    // Rows are only emitted for expanded sections. PunishmentItem returns a lambda
                    // that is invoked with this item scope and the row index.
                    items(statusPunishments.size, key = { statusPunishments[it].id }) { index ->
                        PunishmentItem(statusPunishments, selectedPunishmentId, onSelectPunishment)(this, index)
                    }
                }
            }
        }
        // Pinned to the top-end over the list. It starts at the same top padding as the content,
        // ends 96 dp above the bottom, and is nudged 2 dp inward from the edge.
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
 * Same layout as PunishmentsContent, but sections are template categories whose order is computed
 * rather than fixed. Templates without a category get their own section.
 */
@Composable
private fun PunishmentTemplatesContent(
    uiState: PunishmentsUiState,
    selectedTemplateId: UUID?,
    onSelectTemplate: (UUID?) -> Unit, topContentPadding: Dp,
) {
    println("###### PunishmentsScreen.PunishmentTemplateContent called Categories.Count: ${uiState.categories.size}")
    val listState = rememberLazyListState()
    // Read on each composition and used as a remember key, so changing the preference rebuilds the
    // category order.
    val showAllTemplateCategories = AppStore.requirePreferences().showAllTemplateCategories
    val templatesByCategory = remember(uiState.templates) { uiState.templates.groupBy { it.categoryId } }
    // Recomputed only when the category list, the grouping or the preference changes. Category ids
    // found on templates but not in uiState.categories are still included and sorted by their UUID
    // text.
    val categoryOrder = remember(uiState.categories, templatesByCategory, showAllTemplateCategories) {
        val knownCategoryIds = uiState.categories.map { it.id }
        val categoryIdsWithTemplates = templatesByCategory.keys.filterNotNull()
        fun categorySortTitle(categoryId: UUID): String =
            uiState.categories.firstOrNull { it.id == categoryId }?.title ?: categoryId.toString()

        // sortedBy applies to whichever branch is chosen, so both orders are alphabetical by
        // title. Example: categories "Sports" and "Chores", with templates only in Chores plus one
        // uncategorized: preference off gives [null, Chores], on gives [null, Chores, Sports].
        val sortedCategoryIds = if (showAllTemplateCategories) {
            (knownCategoryIds + categoryIdsWithTemplates)
                .distinct()
        } else {
            categoryIdsWithTemplates.distinct()
        }.sortedBy(::categorySortTitle)

        // Templates without a category get their own section first
        if (templatesByCategory.containsKey(null)) listOf(null) + sortedCategoryIds else sortedCategoryIds
    }

    // Seeded from the first categoryOrder only. Categories that appear later have no entry and
    // default to expanded through the ?: true below.
    val expandedSections = remember { mutableStateOf(categoryOrder.associateWith { true }) }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(top = topContentPadding, bottom = 180.dp),
        ) {
            categoryOrder.forEach { categoryId ->
                val categoryTemplates = templatesByCategory[categoryId].orEmpty()
                // With showAllTemplateCategories on, categories without templates still get a
                // header but no count.
                if (categoryTemplates.isEmpty() && !showAllTemplateCategories) return@forEach // Skip the section if it's empty
                val categoryTitle = categoryTitle(uiState, categoryId)
                // A category whose stored title is blank yields an empty header, so the check
                // below skips both its header and its templates. A category id missing from the
                // list falls back to its UUID text, and null uses the localized no-category label.
                val headerTitle = if (categoryTitle.isBlank()) {
                    ""
                } else {
                    val count = categoryTemplates.count()
                    if (count > 0) "$categoryTitle ($count)" else categoryTitle
                }
                if (headerTitle.isBlank()) return@forEach

                val isExpanded = expandedSections.value[categoryId] ?: true

                // The null category uses the key "category_none", so each section key is distinct
                // as long as no category's UUID text is "none".
                item(key = "category_${categoryId ?: "none"}") {
                    EdictaCollapsableSection(
                        title = headerTitle,
                        isExpanded = isExpanded,
                        onExpandedChange = { expanded ->
                            expandedSections.value = expandedSections.value.toMutableMap().also { map ->
                                map[categoryId] = expanded
                            }
                        }
                    ) {}
                }

                if (isExpanded) {
                    items(categoryTemplates.size, key = { categoryTemplates[it].id }) { index ->
                        PunishmentTemplateItem(categoryTemplates, selectedTemplateId, onSelectTemplate)(this, index)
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
 * Each title depends on the profile role: an ACTIVE role gets the active wording, and any other
 * role gets the passive wording. ARCHIVED returns an empty string, which feeds the blank-header
 * check in PunishmentsContent.
 */
private fun statusTitle(status: PunishmentStatus): String = when (status) {
    PunishmentStatus.DRAFT -> T { if (AppStore.requireProfile().role == AppRole.ACTIVE) section_active_punishments_draft else section_passive_punishments_draft }
    PunishmentStatus.NEW -> T { if (AppStore.requireProfile().role == AppRole.ACTIVE) section_active_punishments_new else section_passive_punishments_new }
    PunishmentStatus.ACTIVE -> T { if (AppStore.requireProfile().role == AppRole.ACTIVE) section_active_punishments_active else section_passive_punishments_active }
    PunishmentStatus.REVIEW -> T { if (AppStore.requireProfile().role == AppRole.ACTIVE) section_active_punishments_review else section_passive_punishments_review }
    PunishmentStatus.APPROVED -> T { if (AppStore.requireProfile().role == AppRole.ACTIVE) section_active_punishments_approved else section_passive_punishments_approved }
    PunishmentStatus.REJECTED -> T { if (AppStore.requireProfile().role == AppRole.ACTIVE) section_active_punishments_rejected else section_passive_punishments_rejected }
    PunishmentStatus.ARCHIVED -> ""
    PunishmentStatus.CLOSED -> T { if (AppStore.requireProfile().role == AppRole.ACTIVE) section_active_punishments_closed else section_passive_punishments_closed }
}

/**
 * Uses the first category whose id matches. An unmatched id shows its UUID text, and a null id
 * shows the localized no-category label.
 */
private fun categoryTitle(uiState: PunishmentsUiState, categoryId: UUID?): String =
    categoryId?.let { id ->
        uiState.categories.firstOrNull { it.id == id }?.title ?: id.toString()
    } ?: T { value_no_category }

/**
 * A thin track with a thumb, sized and placed from the items currently laid out, not from pixel
 * heights. It recomposes on scroll because it reads listState.layoutInfo and the scroll index and
 * offset.
 */
@Composable
private fun SimpleLazyColumnScrollIndicator(
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    val layoutInfo = listState.layoutInfo
    val totalItems = layoutInfo.totalItemsCount
    val visibleItems = layoutInfo.visibleItemsInfo
    // Nothing is drawn when the list is empty, nothing is laid out yet, or every item is already
    // visible.
    if (totalItems <= 0 || visibleItems.isEmpty() || totalItems <= visibleItems.size) return

    val density = LocalDensity.current
    var trackHeightPx by remember { mutableStateOf(0) }
    val visibleCount = visibleItems.size
    // Counts items rather than pixels. With 50 items and 10 visible there are 40 positions to
    // scroll through, and coerceAtLeast(1) keeps the division below away from zero.
    val scrollableItems = (totalItems - visibleCount).coerceAtLeast(1)
    val averageItemSize = visibleItems.map { it.size }.average().toFloat().takeIf { it > 0f } ?: 1f
    // The fractional index of the top edge. With first index 20, a 60 px offset and a 120 px
    // average item, it is 20.5.
    val scrollProgress = listState.firstVisibleItemIndex + (listState.firstVisibleItemScrollOffset / averageItemSize)
    // The visible share sets the thumb length, never below 8% of the track; 10 of 50 gives 0.2.
    // Progress is 20.5 / 40 = 0.5125, clamped to 0..1.
    val thumbFraction = (visibleCount.toFloat() / totalItems.toFloat()).coerceIn(0.08f, 1f)
    val progress = (scrollProgress / scrollableItems).coerceIn(0f, 1f)

    // The track's pixel height is captured after layout. It is 0 until the first measurement, and
    // writing it to state triggers a recomposition that draws the thumb at full size.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(4.dp)
            .onGloballyPositioned { trackHeightPx = it.size.height }
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.18f)),
    ) {
        val trackHeight = with(density) { trackHeightPx.toDp() }
        val thumbHeight = trackHeight * thumbFraction
        // With a 500 dp track, the thumb is 500 × 0.2 = 100 dp tall and offset (500 − 100) ×
        // 0.5125 = 205 dp from the top, so progress 1 puts it flush with the bottom.
        val thumbOffset = (trackHeight - thumbHeight) * progress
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
