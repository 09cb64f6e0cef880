/*
 * Shows a pull-to-refresh list of categories with floating buttons to add, edit or delete one,
 * plus a modal dialog for entering a category name. CategoriesScreenContent collects
 * CategoriesViewModel's uiState and sends each user action to it as a CategoriesEvent through
 * onEvent. The list, the selection and the refresh flag all come back through that state. The
 * dialog's fields live only in local remembered state, where a null editingId means adding and a
 * non-null one means editing that category. CategoriesContent draws the lazy list and overlays a
 * scroll thumb that SimpleLazyColumnScrollIndicator derives from the list's layout info.
 */
package com.ixdeno.edictagui.screen.categories

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaFloatingButton
import com.ixdeno.edictagui.component.EdictaFloatingButtonRow
import com.ixdeno.edictagui.component.EdictaPullRefreshContainer
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.component.EdictaWatermark
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.home.HomeChromeStore
import com.ixdeno.edictagui.theme.ThemeManager
import java.util.UUID

/**
 * Voyager Screen extension that obtains its CategoriesViewModel through rememberScreenModel unless
 * a caller passes one in.
 */
@Composable
fun Screen.CategoriesScreen(
    viewModel: CategoriesViewModel = rememberScreenModel { CategoriesViewModel() },
) {

    CategoriesScreenContent(viewModel = viewModel)
}

@Composable
fun CategoriesScreenContent(
    viewModel: CategoriesViewModel,
) {
    // The refresh indicator and the list both sit 12dp below topContentPadding, which is the top
    // safe-drawing inset plus 64dp; an inset of 24dp gives 88dp, so both start at 100dp.
    val theme = ThemeManager.getCurrentTheme()
    val uiState by viewModel.uiState.collectAsState()
    val insets = WindowInsets.safeDrawing.asPaddingValues()
    val topInset = insets.calculateTopPadding()
    val topContentPadding = topInset + 64.dp

    // Keyed on Unit, so HomeChromeStore.reset runs once when this content enters composition, not
    // on every recomposition; disposal does nothing.
    DisposableEffect(Unit) {
        HomeChromeStore.reset()
        onDispose {}
    }

    // These three values drive the dialog, and every close path resets all of them so the next
    // opening starts blank.
    var editingId by remember { mutableStateOf<UUID?>(null) }
    var showDialog by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundPrimary)
            .navigationBarsPadding()
    ) {
        EdictaWatermark(modifier = Modifier.align(Alignment.Center))
        Box(modifier = Modifier.fillMaxSize()) {
            EdictaPullRefreshContainer(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { viewModel.onEvent(CategoriesEvent.PulledDown) },
                indicatorTopOffset = 12.dp + topContentPadding,
            ) {
                CategoriesContent(
                    uiState = uiState,
                    selectedCategoryId = uiState.selectedCategoryId,
                    onSelectCategory = { viewModel.onEvent(CategoriesEvent.SelectCategory(it)) },
                    topContentPadding = topContentPadding + 12.dp,
                )
            }
        }

        // listOfNotNull drops the delete/edit group while nothing is selected, so only the Add
        // button is shown then.
        EdictaFloatingButtonRow(
            Modifier.align(Alignment.BottomEnd),
            listOfNotNull<@Composable () -> Unit>(
                uiState.selectedCategoryId?.let { selectedId ->
                    @Composable {
                        // Delete sends the id captured by let, which is the selection at the time
                        // this lambda was composed.
                        EdictaFloatingButton(
                            icon = Icons.Outlined.Delete,
                            contentDescription = "Delete",
                            onClick = { viewModel.onEvent(CategoriesEvent.DeleteCategory(selectedId)) },
                            isDestructive = true,
                        )
                        // Edit prefills the name from the matching category; if no category has
                        // that id, the name starts empty but editingId stays set, so saving still
                        // sends UpdateCategory.
                        EdictaFloatingButton(
                            icon = Icons.Outlined.Edit,
                            contentDescription = "Edit",
                            onClick = {
                                val selected = uiState.categories.firstOrNull { it.id == selectedId }
                                editingId = selectedId
                                name = selected?.title.orEmpty()
                                showDialog = true
                            },
                        )
                    }
                },
                @Composable {
                    // Add clears editingId and name, so the dialog opens in add mode even after an
                    // edit was cancelled.
                    EdictaFloatingButton(
                        icon = Icons.Outlined.Add,
                        contentDescription = "Add",
                        onClick = {
                            editingId = null
                            name = ""
                            showDialog = true
                        },
                    )
                },
            ),
        )

        if (showDialog) {
            // Turning off the platform default width lets the inner Box fill the whole window and
            // draw the dark scrim behind the card.
            Dialog(
                onDismissRequest = {
                    showDialog = false
                    editingId = null
                    name = ""
                },
                properties = DialogProperties(usePlatformDefaultWidth = false),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.65f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(0.9f)
                            .clip(RoundedCornerShape(18.dp))
                            .background(theme.backgroundPrimary)
                            .border(1.dp, theme.cardBorder, RoundedCornerShape(18.dp))
                            .padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            text = if (editingId == null) T { page_new_category } else T { page_edit_category },
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            color = theme.textPrimary,
                        )

                        EdictaTextField(
                            label = T { field_category },
                            value = name,
                            onValueChange = { name = it },
                            modifier = Modifier.fillMaxWidth(),
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            EdictaButton(
                                type = EdictaButtonType.DESTRUCTIVE,
                                label = T { action_cancel },
                                onClick = {
                                    showDialog = false
                                    editingId = null
                                    name = ""
                                },
                                modifier = Modifier.weight(1f),
                            )
                            // The button label and the event chosen both follow editingId, so add
                            // and edit share one dialog.
                            EdictaButton(
                                label = if (editingId == null) T { action_add } else T { action_save },
                                onClick = {
                                    val cleaned = name.trim()
                                    if (cleaned.isEmpty()) return@EdictaButton
                                    when (val selectedEditingId = editingId) {
                                        null -> viewModel.onEvent(CategoriesEvent.AddCategory(cleaned))
                                        else -> viewModel.onEvent(CategoriesEvent.UpdateCategory(selectedEditingId, cleaned))
                                    }
                                    showDialog = false
                                    editingId = null
                                    name = ""
                                },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders the category list and its scroll indicator; selectedCategoryId is taken as a separate
 * argument even though the caller reads it from the same uiState.
 */
@Composable
private fun CategoriesContent(
    uiState: CategoriesUiState,
    selectedCategoryId: UUID?,
    onSelectCategory: (UUID?) -> Unit,
    topContentPadding: Dp,
) {
    val categories = uiState.categories
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(top = topContentPadding, bottom = 180.dp),
        ) {
            // Keys by category id so each row keeps its item state when the list changes order;
            // Compose rejects duplicate keys, so ids must be unique. CategoryItemContent's result
            // is called with this item scope and the row index.
            items(categories.size, key = { index -> categories[index].id }) { index ->
                CategoryItemContent(
                    categories,
                    selectedCategoryId,
                    onSelectCategory,
                )(this, index)
            }
        }

        // The indicator's bottom padding is 96dp while the list's is 180dp, so the track reaches
        // lower than the list's last content.
        SimpleLazyColumnScrollIndicator(
            state = listState,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = topContentPadding, bottom = 96.dp)
                .offset(x = (-2).dp),
        )
    }
}

/**
 * Draws a 4dp track with a thumb whose length is the share of items visible and whose position
 * estimates scroll progress from the first visible index and its pixel offset; it reads layoutInfo
 * on each recomposition and holds no state beyond the measured track height.
 */
@Composable
private fun SimpleLazyColumnScrollIndicator(state: androidx.compose.foundation.lazy.LazyListState, modifier: Modifier = Modifier) {
    val layoutInfo = state.layoutInfo
    val total = layoutInfo.totalItemsCount
    val visible = layoutInfo.visibleItemsInfo
    // Nothing to indicate when every item is already visible.
    if (total <= 0 || visible.isEmpty() || total <= visible.size) return

    val density = LocalDensity.current
    val visibleCount = visible.size
    // Number of positions the first visible index can move through; with 20 items and 5 visible it
    // is 15, and the floor of 1 keeps the divisor non-zero.
    val maxFirstIndex = (total - visibleCount).coerceAtLeast(1)
    // Mean pixel height of the visible items; it falls back to 1 when sizes average to zero, so
    // the division below stays finite.
    val averageVisibleItemSize = visible.map { it.size }.average().toFloat().takeIf { it > 0f } ?: 1f

    // Fraction of the first item already scrolled past; an offset of 60px with a 120px average
    // gives 0.5.
    val partialProgress = state.firstVisibleItemScrollOffset / averageVisibleItemSize

    // With first index 3 and 0.5 partial progress over 15 positions, progress is 3.5 / 15 ≈ 0.23.
    // The value can fall outside 0..1 when the visible count changes, which is why it is clamped
    // below.
    val scrollProgress = (state.firstVisibleItemIndex + partialProgress) / maxFirstIndex

    // Five visible items out of 20 give a thumb 0.25 of the track; the 0.08 floor keeps it visible
    // for very long lists.
    val thumbFraction = (visibleCount.toFloat() / total.toFloat()).coerceIn(0.08f, 1f)
    // Measured track height in pixels; it is 0 until the first layout pass, so the thumb starts at
    // the top.
    var trackHeightPx by remember { mutableStateOf(0) }

    val track = modifier
        .fillMaxHeight()
        .width(4.dp)
        .onGloballyPositioned { trackHeightPx = it.size.height }
        .clip(CircleShape)
        .background(Color.White.copy(alpha = 0.18f))

    Box(modifier = track) {
        // Thumb travel is the track height minus the thumb's length; a 400dp track with a 0.25
        // thumb leaves 300dp, and progress 0.23 puts the thumb about 70dp down.
        val maxOffsetDp = with(density) { trackHeightPx.toDp() * (1f - thumbFraction) }
        val offsetY = maxOffsetDp * scrollProgress.coerceIn(0f, 1f)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(thumbFraction)
                .align(Alignment.TopCenter)
                .offset(y = offsetY)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.75f)),
        )
    }
}
