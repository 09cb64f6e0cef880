/*
 * Renders the mailbox as two lists, an inbox and an outbox, and a radio switcher between them that
 * is published into the Home chrome through HomeChromeStore. The current section, the selected
 * message ids from MailboxViewModel.uiState and AppStore.blockedByMeIds together decide which
 * actions appear in the floating buttons and in the menu. Every user action becomes a MailboxEvent
 * passed to viewModel.onEvent, so this file reads state and emits events but never changes
 * messages itself. The list top padding is the safe-drawing inset plus 64.dp, plus the measured
 * switcher size, plus 12.dp. The list content and the pull-refresh indicator both use that
 * padding.
 */
package com.ixdeno.edictagui.screen.mailbox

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
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.Reply
import androidx.compose.material.icons.outlined.Report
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

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictagui.component.EdictaFloatingButton
import com.ixdeno.edictagui.component.EdictaFloatingButtonRow
import com.ixdeno.edictagui.component.EdictaFloatingMenuItem
import com.ixdeno.edictagui.component.EdictaListItem
import com.ixdeno.edictagui.component.EdictaPullRefreshContainer
import com.ixdeno.edictagui.component.EdictaRadioOption
import com.ixdeno.edictagui.component.EdictaWatermark
import com.ixdeno.edictagui.dataComponents.EdictaMessageCard
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.home.HomeChromeSpec
import com.ixdeno.edictagui.screen.home.HomeChromeStore

import java.util.UUID

/**
 * Entry point as a Screen extension, so that rememberScreenModel can scope a MailboxViewModel to
 * this Voyager screen; all rendering is delegated so the content can also take a view model
 * supplied by the caller.
 */
@Composable
fun Screen.MailboxScreen(
    viewModel: MailboxViewModel = rememberScreenModel { MailboxViewModel() }
) {
    MailboxScreenContent(viewModel = viewModel)
}

/**
 * Builds the whole mailbox UI from the view model's state; the section choice is local UI state
 * here, while both selected ids live in uiState, so switching sections keeps each list's
 * selection.
 */
@Composable
fun MailboxScreenContent(
    viewModel: MailboxViewModel,
) {
    val uiState         by viewModel.uiState.collectAsState()
    // Collected so that a block or unblock recomposes the actions offered for the selected message.
    val blockedByMeIds  by AppStore.blockedByMeIds.collectAsState()
    // Starts on the inbox each time this composable enters composition, because the value is held
    // with remember and not saved state.
    var section  by remember { mutableStateOf(MailboxSection.INBOX) }

    val density = LocalDensity.current
    val safeTop   = WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding()
    val homeExtra = 64.dp
    // Fixed 64.dp is added on top of the system inset to sit below the Home chrome, e.g. a 24.dp
    // inset gives 88.dp before the switcher is counted.
    val topPadding = safeTop + homeExtra

    // Pixel size reported by the switcher's layout callback; it is 0 until the first layout, so
    // the first frame's clearance omits the switcher.
    var activeContentWidth by remember { mutableStateOf(0) }
    val activeContentWidthDp = with(density) {
        activeContentWidth.toDp()
    }

    // Switcher shown by the Home chrome; it writes into section and activeContentWidth, which are
    // state owned by this composable, so changes made there recompose the lists here.
    val activeContent = @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coords ->
                    activeContentWidth = coords.size.height
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Pairs each translated label with its section, so the radio option reports the enum
            // value directly to onValueChange.
            val headerLabels = listOf(
                T { section_mailbox_inbox } to MailboxSection.INBOX,
                T { section_mailbox_outbox } to MailboxSection.OUTBOX
            )
            EdictaRadioOption(
                null,
                options = headerLabels,
                value = section,
                onValueChange = { section = it }
            )
        }
    }


    // Publish the section switcher as the Home chrome's active content
    DisposableEffect(activeContentWidthDp, section) {
        // Republished whenever the measured size or the section changes, so the chrome holds a
        // lambda that reads current values.
        HomeChromeStore.setSpec(
            HomeChromeSpec(
                topOverlayContent = activeContent,
            )
        )
        onDispose { }
    }

    // Reserve enough top space so first row never collides with the dock
    val bottomClearance = topPadding + activeContentWidthDp + 12.dp


// Selected IDs from the UI state
    val selectedInboxId = uiState.selectedInboxMessageId
    val selectedOutboxId = uiState.selectedOutboxMessageId
    // One id drives delete for whichever list is visible, so the delete actions stay absent when
    // the visible list has no selection.
    val actionMessageId = when (section) {
        MailboxSection.INBOX -> selectedInboxId
        MailboxSection.OUTBOX -> selectedOutboxId
    }

// The inbox message currently selected (if any)
    val selectedInbox = selectedInboxId?.let { id ->
        uiState.inboxMessages.firstOrNull { it.id == id }
    }

// Replying is only for inbox items that are not blocked in either direction
    val replySenderId = selectedInbox?.senderId

    // A selected inbox message is replyable only when neither its blocked nor its blockedByMe flag
    // is set; outbox items are never replyable.
    val canReply = when (section) {
        MailboxSection.INBOX -> {
            val msg = selectedInbox
            msg != null && !msg.blocked && !msg.blockedByMe
        }
        MailboxSection.OUTBOX -> false
    }

    // Null when replying is not allowed, so both the reply button and the reply menu entry drop
    // out through the ?.let calls below.
    val replyId = if (canReply) selectedInboxId else null

// ---- FAB row actions ----
    val onFabDelete = actionMessageId?.let { id ->
        remember(viewModel, id) {
            {
                // The section is read when the lambda runs, choosing an inbox or an outbox delete
                // event for the same id.
                when (section) {
                    MailboxSection.INBOX -> viewModel.onEvent(MailboxEvent.DeleteInboxMessage(id))
                    MailboxSection.OUTBOX -> viewModel.onEvent(MailboxEvent.DeleteOutboxMessage(id))
                }
            }
        }
    }

    // Remembered per view model and id, so the button receives the same lambda instance until the
    // selection changes.
    val onFabReply = replyId?.let { id ->
        remember(viewModel, id) {
            { viewModel.onEvent(MailboxEvent.ReplyMessage(id)) }
        }
    }

    // Create does not depend on any selection, so it is keyed only on the view model.
    val onCreate = remember(viewModel) {
        { viewModel.onEvent(MailboxEvent.CreateMessage) }
    }

// ---- Menu actions (includes Create always) ----
    val menuItems = buildList {
        // Create always comes first; the entries after it are added only when their condition
        // holds, so the menu holds from one to five items.
        add(
            EdictaFloatingMenuItem(
                title = T { action_create_message },
                icon = Icons.Outlined.Edit,
                onClick = onCreate
            )
        )

        // Delete in the menu mirrors the delete button and appears under the same condition, a
        // non-null actionMessageId.
        actionMessageId?.let { id ->
            val onDeleteMenu = remember(viewModel, id) {
                {
                    when (section) {
                        MailboxSection.INBOX -> viewModel.onEvent(MailboxEvent.DeleteInboxMessage(id))
                        MailboxSection.OUTBOX -> viewModel.onEvent(MailboxEvent.DeleteOutboxMessage(id))
                    }
                }
            }

            add(
                EdictaFloatingMenuItem(
                    title = T { action_delete_message },
                    icon = Icons.Outlined.Delete,
                    onClick = onDeleteMenu,
                    isDestructive = true
                )
            )
        }

        // Reply appears in the menu only under the same canReply rule as the reply button.
        replyId?.let { id ->
            val onReplyMenu = remember(viewModel, id) {
                { viewModel.onEvent(MailboxEvent.ReplyMessage(id)) }
            }
            add(
                EdictaFloatingMenuItem(
                    title = T { action_reply_message },
                    icon = Icons.Outlined.Reply,
                    onClick = onReplyMenu
                )
            )
        }

        // Report the selected inbox message
        selectedInbox?.let { msg ->
            add(
                EdictaFloatingMenuItem(
                    title = T { action_report_message },
                    icon = Icons.Outlined.Report,
                    onClick = remember(viewModel, msg) { { viewModel.onEvent(MailboxEvent.ReportMessage(msg.id)) } },
                    isDestructive = true
                )
            )
        }

        // Block or unblock depends on AppStore.blockedByMeIds and not on the message's blockedByMe
        // flag, so a block made elsewhere flips this entry on the next collected emission.
        selectedInbox?.let { msg ->
            if (msg.senderId in blockedByMeIds) {
                add(
                    EdictaFloatingMenuItem(
                        title = T { action_unblock_user },
                        icon = Icons.Outlined.LockOpen,
                        onClick = remember(viewModel, msg) { { viewModel.onEvent(MailboxEvent.UnblockUser(msg.senderId)) } }
                    )
                )
            } else {
                add(
                    EdictaFloatingMenuItem(
                        title = T { action_block_user },
                        icon = Icons.Outlined.Block,
                        onClick = remember(viewModel, msg) { { viewModel.onEvent(MailboxEvent.BlockUser(msg.senderId)) } },
                        isDestructive = true
                    )
                )
            }
        }
    }

    // Layers from back to front: a centred watermark, the refreshable list, and the floating
    // action row anchored bottom-end.
    Box(modifier = Modifier.fillMaxSize()) {
        EdictaWatermark(modifier = Modifier.align(Alignment.Center))

        Box(modifier = Modifier.fillMaxSize()) {
            // The indicator offset equals the list's top padding, so the refresh spinner appears
            // below the switcher and does not sit under it.
            EdictaPullRefreshContainer(
                isRefreshing = uiState.isRefreshing,
                onRefresh = remember(viewModel) { { viewModel.onEvent(MailboxEvent.PulledDown(section)) } },
                indicatorTopOffset = bottomClearance
            ) {
                // Only the active section's list is composed, so each list creates its own
                // LazyListState when it is shown.
                when (section) {
                    MailboxSection.INBOX ->
                        MailboxInboxContent(
                            uiState          = uiState,
                            selectedInboxMessageId = uiState.selectedInboxMessageId,
                            onSelectMessage  = remember(viewModel) { { id: UUID -> viewModel.onEvent(MailboxEvent.SelectInboxMessage(id)) } },
                            onDeleteMessage  = remember(viewModel) { { id: UUID -> viewModel.onEvent(MailboxEvent.DeleteInboxMessage(id)) } },
                            topContentPadding = bottomClearance
                        )
                    MailboxSection.OUTBOX ->
                        MailboxOutboxContent(
                            uiState          = uiState,
                            selectedOutboxMessageId = uiState.selectedOutboxMessageId,
                            onSelectMessage  = remember(viewModel) { { id: UUID -> viewModel.onEvent(MailboxEvent.SelectOutboxMessage(id)) } },
                            onDeleteMessage  = remember(viewModel) { { id: UUID -> viewModel.onEvent(MailboxEvent.DeleteOutboxMessage(id)) } },
                            topContentPadding = bottomClearance
                        )
                }
            }
        }

        // listOfNotNull drops the delete and reply buttons whose handlers are null, so the row can
        // show zero, one or two buttons beside the menu.
        EdictaFloatingButtonRow(
            modifier  = Modifier.align(Alignment.BottomEnd),
            buttons   = listOfNotNull(
                onFabDelete?.let { onClick ->
                    @Composable { EdictaFloatingButton(Icons.Outlined.Delete, "Delete", onClick, isDestructive = true) }
                },
                onFabReply?.let { onClick ->
                    @Composable { EdictaFloatingButton(Icons.Outlined.Reply, "Reply", onClick) }
                }
            ),
            menuItems = menuItems
        )
    }
}

/**
 * Inbox list where swiping left deletes and tapping selects; each message is keyed by its id so
 * rows keep their state across reordering.
 */
@Composable
private fun MailboxInboxContent(
    uiState: MailboxUiState,
    selectedInboxMessageId: UUID?,
    onSelectMessage: (UUID) -> Unit,
    onDeleteMessage: (UUID) -> Unit,
    topContentPadding: Dp
) {
    // Scroll position is shared with the indicator, which reads its layout info to size and place
    // the thumb.
    val listState = rememberLazyListState()
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(top = topContentPadding, bottom = 180.dp)
        ) {
            // Items are keyed by id; duplicate ids in inboxMessages would fail, because LazyColumn
            // needs unique keys.
            items(uiState.inboxMessages, key = { it.id }) { message ->
                EdictaListItem(
                    onSwipeLeft = { onDeleteMessage(message.id) },
                    dismissTargetPadding = 12.dp,
                    onSwipeRight = if (!message.blocked) { { message.id } } else { null }
                ) {
                    EdictaMessageCard(
                        message = message,
                        isSelected = selectedInboxMessageId == message.id,
                        showPhotos = true,
                        onClick  = { onSelectMessage(message.id) },
                    )
                }
            }
        }

        // Uses the list's padding so the track spans only the area where rows scroll, between the
        // switcher clearance and the 180.dp bottom space.
        SimpleLazyColumnScrollIndicator(
            listState = listState,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = topContentPadding, bottom = 180.dp)
                .offset(x = 0.dp)
        )
    }
}

/**
 * Outbox twin of the inbox list, with swipe-left delete but no swipe-right action.
 */
@Composable
private fun MailboxOutboxContent(
    uiState: MailboxUiState,
    selectedOutboxMessageId: UUID?,
    onSelectMessage: (UUID) -> Unit,
    onDeleteMessage: (UUID) -> Unit,
    topContentPadding: Dp
) {
    val listState = rememberLazyListState()
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            state = listState,
            contentPadding = PaddingValues(top = topContentPadding, bottom = 180.dp)
        ) {
            items(uiState.outboxMessages, key = { it.id }) { message ->
                EdictaListItem(
                    onSwipeLeft = { onDeleteMessage(message.id) },
                    dismissTargetPadding = 12.dp
                ) {
                    EdictaMessageCard(
                        message = message,
                        isSelected = selectedOutboxMessageId == message.id,
                        showPhotos = true,
                        onClick = { onSelectMessage(message.id) },
                    )
                }
            }
        }

        // Same track as the inbox, shifted 2.dp inward.
        SimpleLazyColumnScrollIndicator(
            listState = listState,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = topContentPadding, bottom = 180.dp)
                .offset(x = (-2).dp)
        )
    }
}

/**
 * Draws a 4.dp scroll track with a thumb whose height reflects the share of items visible and
 * whose position reflects the first visible index.
 */
@Composable
private fun SimpleLazyColumnScrollIndicator(
    listState: LazyListState,
    modifier: Modifier = Modifier
) {
    val layoutInfo = listState.layoutInfo
    val totalItems = layoutInfo.totalItemsCount
    val visibleItems = layoutInfo.visibleItemsInfo

    // Hidden when the list is empty, not yet laid out, or when every item is already visible.
    val shouldShow = totalItems > 0 && visibleItems.isNotEmpty() && totalItems > visibleItems.size
    if (!shouldShow) return

    val density = LocalDensity.current
    var trackHeightPx by remember { mutableStateOf(0) }

    val visibleCount = visibleItems.size
    // Counts how many first-item positions the list can scroll through; it is kept at least 1 so
    // the later division never divides by zero.
    val scrollRange = (totalItems - visibleCount).coerceAtLeast(1)
    // Averages the visible item sizes to turn the first item's pixel scroll offset into a fraction
    // of an item; falls back to 1 when the average is 0.
    val avgItemPixels = visibleItems
        .map { item -> item.size }
        .average()
        .toFloat()
        .takeIf { it > 0f }
        ?: 1f

    // Fractional index of the top of the viewport, e.g. index 6 scrolled 50 px with 100 px items
    // gives 6.5.
    val currentOffset =
        listState.firstVisibleItemIndex + (listState.firstVisibleItemScrollOffset / avgItemPixels)

    // With 20 items and 5 visible the range is 15, so 6.5 gives about 0.433, clamped to 0..1.
    val fraction = (currentOffset / scrollRange).coerceIn(0f, 1f)
    // Thumb height as a share of the track, 5 of 20 giving 0.25, never below 0.08 so long lists
    // keep a visible thumb.
    val trackFraction = (visibleCount.toFloat() / totalItems.toFloat()).coerceIn(0.08f, 1f)

    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(4.dp)
            .onGloballyPositioned { coords ->
                trackHeightPx = coords.size.height
            }
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.18f))
    ) {
        // Track height is measured in pixels by the layout callback and converted to dp so it can
        // be used for the offset.
        val trackHeightDp = with(density) { trackHeightPx.toDp() }

        // The thumb moves over the track space left after its own height: a 400 px track with 0.25
        // leaves 300 px, and 0.433 places it about 130 px down.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(trackFraction)
                .align(Alignment.TopCenter)
                .offset(y = (trackHeightDp * (1f - trackFraction)) * fraction)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.75f))
        )
    }
}
