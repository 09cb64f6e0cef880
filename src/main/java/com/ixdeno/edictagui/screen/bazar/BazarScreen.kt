/*
 * Renders the bazar screen: a three-way section selector placed in the shared home chrome, a
 * pull-to-refresh list for the chosen section, and an import button row shown when that section
 * has a selected item. Data flows from BazarViewModel.uiState into the composables, and user
 * actions go back as BazarEvent values through onEvent. The selector's measured height feeds back
 * into the list's top padding and the refresh indicator offset, so the first item starts below the
 * overlay. Each section list draws a custom scroll indicator computed from its lazy list layout
 * info.
 */
package com.ixdeno.edictagui.screen.bazar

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
import androidx.compose.material.icons.outlined.Download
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.ixdeno.edictagui.component.EdictaFloatingButton
import com.ixdeno.edictagui.component.EdictaFloatingButtonRow
import com.ixdeno.edictagui.component.EdictaFloatingMenuItem
import com.ixdeno.edictagui.component.EdictaPullRefreshContainer
import com.ixdeno.edictagui.component.EdictaRadioOption
import com.ixdeno.edictagui.component.EdictaWatermark
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.home.HomeChromeSpec
import com.ixdeno.edictagui.screen.home.HomeChromeStore
import java.util.UUID

/**
 * Declared on Screen so that rememberScreenModel can scope the view model to this screen; the real
 * UI lives in BazarScreenContent, which takes the model directly.
 */
@Composable
fun Screen.BazarScreen(viewModel: BazarViewModel = rememberScreenModel { BazarViewModel() }) {
    BazarScreenContent(viewModel)
}

@Composable
fun BazarScreenContent(viewModel: BazarViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    // The chosen section is kept as local UI state and also reported to the view model through
    // SectionChanged; this local copy decides which list is drawn.
    var section by remember { mutableStateOf(BazarSection.RULES) }

    val density = LocalDensity.current
    // System safe-drawing top inset plus a fixed 64dp; for example, a 24dp status bar gives 88dp.
    val topInset = WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding() + 64.dp
    // Measured height of the section selector shown in the home chrome; it pushes the list content down.
    var sectionSelectorHeightPx by remember { mutableStateOf(0) }
    // Converted with the current density; it stays 0 until the header is first laid out, so the
    // first frame pads the list by only topInset + 12dp.
    val sectionSelectorHeight = with(density) { sectionSelectorHeightPx.toDp() }

    // The header is not drawn here but handed to HomeChromeStore; its onGloballyPositioned writes
    // the height back into state, which recomposes this screen with the new padding.
    val header: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coords ->
                    sectionSelectorHeightPx = coords.size.height
                },
        ) {
            val options = listOf(
                T { section_bazar_rules } to BazarSection.RULES,
                T { section_bazar_tasks } to BazarSection.TASKS,
                T { section_bazar_punishments } to BazarSection.PUNISHMENTS,
            )
            // Updates the local section before sending SectionChanged, so the next frame already
            // shows the new list.
            EdictaRadioOption(null, options, section, { newSection: BazarSection ->
                section = newSection
                viewModel.onEvent(BazarEvent.SectionChanged(newSection))
            })
        }
    }

    // Keyed on the measured height and the section, so a new HomeChromeSpec is pushed whenever
    // either changes; the fresh header lambda then captures the current section for the radio
    // group. The empty onDispose does not reset the store.
    DisposableEffect(sectionSelectorHeight, section) {
        HomeChromeStore.setSpec(
            HomeChromeSpec(
                topOverlayContent = header,
            )
        )
        onDispose { }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        EdictaWatermark(modifier = Modifier.align(Alignment.Center))
        Box(modifier = Modifier.fillMaxSize()) {
            // The refresh indicator uses the same offset as the list's top padding, so it appears
            // just under the selector, and a pull sends the section currently shown.
            EdictaPullRefreshContainer(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { viewModel.onEvent(BazarEvent.PulledDown(section)) },
                indicatorTopOffset = topInset + sectionSelectorHeight + 12.dp,
            ) {
                // Each branch is its own composable with its own rememberLazyListState; switching
                // sections removes the old branch from composition, so its scroll position is not
                // kept.
                when (section) {
                    BazarSection.RULES -> RulesContent(
                        uiState = uiState,
                        selectedRuleId = uiState.selectedRule,
                        onSelectRule = {
                            viewModel.onEvent(BazarEvent.SelectRule(it))
                        },
                        topContentPadding = topInset + sectionSelectorHeight + 12.dp,
                    )
                    BazarSection.TASKS -> TasksContent(
                        uiState = uiState,
                        selectedTaskId = uiState.selectedTask,
                        onSelectTask = {
                            viewModel.onEvent(BazarEvent.SelectTask(it))
                        },
                        topContentPadding = topInset + sectionSelectorHeight + 12.dp,
                    )
                    BazarSection.PUNISHMENTS -> PunishmentsContent(
                        uiState = uiState,
                        selectedPunishmentId = uiState.selectedPunishment,
                        onSelectPunishment = {
                            viewModel.onEvent(BazarEvent.SelectPunishment(it))
                        },
                        topContentPadding = topInset + sectionSelectorHeight + 12.dp,
                    )
                }
            }
        }

        // Only the selection field that belongs to the current section counts; a selected rule
        // does not show the buttons while tasks are displayed.
        val hasSelection = when (section) {
            BazarSection.RULES -> uiState.selectedRule != null
            BazarSection.TASKS -> uiState.selectedTask != null
            BazarSection.PUNISHMENTS -> uiState.selectedPunishment != null
        }

        if (hasSelection) {
            // The single floating button and the single menu item both send Import;
            // EdictaFloatingButtonRow receives both forms of the same action.
            val fabs = listOf<@Composable () -> Unit>(
                {
                    EdictaFloatingButton(
                        icon = Icons.Outlined.Download,
                        contentDescription = "Import",
                        onClick = { viewModel.onEvent(BazarEvent.Import) },
                    )
                }
            )
            val menuItems = buildList {
                add(
                    EdictaFloatingMenuItem(
                        title = T { action_import_from_bazar },
                        icon = Icons.Outlined.Download,
                        onClick = { viewModel.onEvent(BazarEvent.Import) },
                    )
                )
            }

            EdictaFloatingButtonRow(
                modifier = Modifier.align(Alignment.BottomEnd),
                buttons = fabs,
                menuItems = menuItems,
            )
        }
    }
}

/**
 * Lists the rules from uiState, keyed through BazarRuleItemKey built from an id selector and the
 * rules list. The 180dp bottom padding lets the last item scroll clear of the floating buttons
 * area, while the indicator track stops 96dp above the bottom.
 */
@Composable
private fun RulesContent(
    uiState: BazarUiState,
    selectedRuleId: UUID?,
    onSelectRule: (UUID) -> Unit,
    topContentPadding: Dp,
) {
    // Remembered here and shared between the list and the scroll indicator, so the indicator reads
    // the same layout info the list produces.
    val listState = rememberLazyListState()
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
            items(
                uiState.rules.size,
                key = BazarRuleItemKey({ it.id }, uiState.rules),
            ) { index ->
                BazarRuleItem(
                    items = uiState.rules,
                    index = index,
                    selectedRuleId = selectedRuleId,
                    onSelectRule = onSelectRule,
                )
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
 * Same layout as the rules list, but each row is drawn by building a TasksContentItem and invoking
 * it with the index; its callback receives a task, and only that task's id is forwarded to
 * onSelectTask.
 */
@Composable
private fun TasksContent(
    uiState: BazarUiState,
    selectedTaskId: UUID?,
    onSelectTask: (UUID) -> Unit,
    topContentPadding: Dp,
) {
    val listState = rememberLazyListState()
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
            items(
                uiState.tasks.size,
                key = BazarTaskItemKey({ it.id }, uiState.tasks),
            ) { index ->
                with(TasksContentItem(
                    items = uiState.tasks,
                    selectedTaskId = selectedTaskId,
                    onSelectTask = { onSelectTask(it.id) },
                )) { invoke(index) }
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
 * Same layout as the rules list, using BazarPunishmentItemKey and BazarPunishmentItem over
 * uiState.punishments.
 */
@Composable
private fun PunishmentsContent(
    uiState: BazarUiState,
    selectedPunishmentId: UUID?,
    onSelectPunishment: (UUID) -> Unit,
    topContentPadding: Dp,
) {
    val listState = rememberLazyListState()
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
            items(
                uiState.punishments.size,
                key = BazarPunishmentItemKey({ it.id }, uiState.punishments),
            ) { index ->
                BazarPunishmentItem(
                    items = uiState.punishments,
                    index = index,
                    selectedPunishmentId = selectedPunishmentId,
                    onSelectPunishment = onSelectPunishment,
                )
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
 * Draws a 4dp track with a thumb whose size and position are estimated from the visible items,
 * since the lazy list does not know the heights of items that are not laid out.
 */
@Composable
private fun SimpleLazyColumnScrollIndicator(
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    val info = listState.layoutInfo
    val total = info.totalItemsCount
    val visibleItems = info.visibleItemsInfo
    // Nothing is drawn when there are no items, nothing is laid out yet, or every item is visible
    // at once.
    if (total <= 0 || visibleItems.isEmpty() || total <= visibleItems.size) return

    val density = LocalDensity.current
    // Measured from the track's own layout; it is 0 on the first frame, so the thumb starts at the
    // top until the real height arrives.
    var trackHeightPx by remember { mutableStateOf(0) }

    val visibleCount = visibleItems.size
    // Number of items that can scroll out of view, kept at least 1 so the division below never
    // divides by zero.
    val scrollableItems = (total - visibleCount).coerceAtLeast(1)
    // Mean height of the visible items in pixels, falling back to 1 when it is 0 so the offset
    // division stays defined.
    val avgItemSizePx = visibleItems.map { it.size }.average().toFloat().takeIf { it > 0f } ?: 1f
    // Fractional scroll position in items; for example, first index 10, offset 30px and an average
    // of 60px give 10.5.
    val scrolledItemsEquivalent = listState.firstVisibleItemIndex + (listState.firstVisibleItemScrollOffset / avgItemSizePx)
    // With 50 items, 10 of them visible, this is 10.5 / 40 = 0.2625.
    val progress = (scrolledItemsEquivalent / scrollableItems).coerceIn(0f, 1f)
    // Thumb length as the visible share of items, such as 10 / 50 = 0.2, but never below 8% so
    // long lists keep a visible thumb.
    val thumbHeightFraction = (visibleCount.toFloat() / total).coerceIn(0.08f, 1f)

    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(4.dp)
            .onGloballyPositioned { trackHeightPx = it.size.height }
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.18f)),
    ) {
        val trackHeightDp = with(density) { trackHeightPx.toDp() }
        // The thumb travels over the track minus its own length; a 400dp track with a 0.2 thumb
        // gives 320dp, and progress 0.2625 places it 84dp down.
        val maxTopDp = trackHeightDp * (1f - thumbHeightFraction)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(thumbHeightFraction)
                .align(Alignment.TopCenter)
                .offset(y = maxTopDp * progress)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.75f)),
        )
    }
}
