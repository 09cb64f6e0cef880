/*
 * Builds the signed-in home as three layers in one Box: the current tab drawn full-screen first,
 * then a top bar and a bottom tab bar drawn over it in that order, so both bars lie above the
 * tab's content. The top layer reads a spec from HomeChromeStore that the showing tab publishes,
 * and draws that spec's overlay and extra height under a fixed 64 dp bar. The bottom layer
 * switches tabs through the TabNavigator and toggles the extra rows behind "more". The only local
 * state is whether the partner picker and the more rows are open; both live only as long as this
 * composable does.
 */
package com.ixdeno.edictagui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.tab.CurrentTab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictagui.component.BreachBadge
import com.ixdeno.edictagui.dataComponents.EdictaPartnerPicker
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.mailbox.MailboxTab
import com.ixdeno.edictagui.theme.ThemeManager
import kotlinx.coroutines.launch

/**
 * The logged-in home: the current tab fills the screen; on top lie the side menu button, the
 * partner picker and the overlay the tab publishes in [HomeChromeStore]; at the bottom the
 * primary tabs and "more", which opens the further rows of [HomeTabs].
 */
@Composable
fun HomeScreen() {
    val theme = ThemeManager.getCurrentTheme()
    // Collected as state, so a tab that publishes a new spec recomposes the top bar at once.
    val spec by HomeChromeStore.spec.collectAsState()
    val scope = rememberCoroutineScope()
    var partnerExpanded by remember { mutableStateOf(false) }
    // True while the extra rows of HomeTabs sit above the primary bar; choosing any tab closes
    // them again.
    var showMore by remember { mutableStateOf(false) }
    // Read again on each recomposition; every row is laid out as four equal slots.
    val moreRows = HomeTabs.moreRows()
    // The flow is remembered so recomposition doesn't start a new subscription; the count is 0
    // until the first value arrives, and it feeds only the mailbox tab's badge.
    val unread by remember { MessageRepository().observeUnreadMessageCount() }.collectAsState(initial = 0)

    // The navigator starts on the first primary tab; an empty primary list would throw here.
    TabNavigator(HomeTabs.primary.first()) { tabNavigator ->
        Box(modifier = Modifier.fillMaxSize().background(theme.backgroundPrimary)) {
            // Each tab keeps room for the chrome itself: safe inset + 64 dp + its overlay on top,
            // the tab bar at the bottom.
            CurrentTab()

            // This column has an opaque background, so tab content that scrolls under it is
            // covered rather than showing through the bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theme.backgroundPrimary)
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The side menu is opened in a coroutine of the composition's scope, which is
                    // cancelled when this screen leaves the composition.
                    IconButton(onClick = { scope.launch { showSideMenu() } }) {
                        Icon(Icons.Outlined.Menu, contentDescription = "Menu", tint = theme.textTitle)
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        // The picker's open state is held here, so it stays open across
                        // recompositions until the picker reports a change.
                        EdictaPartnerPicker(
                            label = "Edicta",
                            expanded = partnerExpanded,
                            onExpandedChange = { partnerExpanded = it },
                            themeText = theme.textTitle,
                            themeBg = theme.backgroundPrimary
                        )
                    }
                    // Matches the width of the menu button on the left, so the picker's weighted
                    // box sits centred in the row.
                    Spacer(modifier = Modifier.width(48.dp))
                }
                // Keyed by the content, so a tab composed anew (e.g. after a pushed screen) gets its own state, not the former one's.
                spec.topOverlayContent?.let { content -> key(content) { content() } }
                // Adds the blank height the tab asks for below its overlay, which lengthens the
                // opaque area covering the content.
                Spacer(modifier = Modifier.height(spec.topOverlayExtraHeight))
            }

            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(theme.backgroundSecondary)
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            ) {
                // The more rows are drawn above the primary row in the same bottom column, so
                // opening them moves the bar's top edge upward.
                if (showMore) {
                    moreRows.forEach { row ->
                        Row(modifier = Modifier.fillMaxWidth().height(56.dp)) {
                            row.forEach { tab ->
                                TabButton(tab.options.title, tabNavigator.current == tab) {
                                    // Choosing a tab from the more rows also closes them.
                                    tabNavigator.current = tab
                                    showMore = false
                                }
                            }
                            // Short rows keep the width of one in four per tab.
                            repeat(4 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
                        }
                    }
                }
                // Each primary tab gets an equal weight and so does "more"; for example, four
                // primary tabs give five slots, each a fifth of the width.
                Row(modifier = Modifier.fillMaxWidth().height(92.dp)) {
                    HomeTabs.primary.forEach { tab ->
                        TabButton(
                            title = tab.options.title,
                            selected = tabNavigator.current == tab,
                            badge = if (tab == MailboxTab) unread else 0
                        ) {
                            tabNavigator.current = tab
                            showMore = false
                        }
                    }
                    // "More" is marked while its rows are open or while the current tab is one of
                    // them, so a tab that is hidden from the bar still shows where it lives.
                    val moreSelected = moreRows.any { row -> tabNavigator.current in row }
                    // Only toggles the rows; the current tab stays as it is.
                    TabButton(T { tab_more }, moreSelected || showMore) { showMore = !showMore }
                }
            }
        }
    }
}

/**
 * One tab of the bar: its title, marked when selected, with a count badge when [badge] > 0.
 */
@Composable
private fun RowScope.TabButton(
    title: String,
    selected: Boolean,
    badge: Int = 0,
    onClick: () -> Unit
) {
    val theme = ThemeManager.getCurrentTheme()
    // The weight comes from the RowScope receiver, and the whole slot, not just the text, takes
    // the click.
    Box(
        modifier = Modifier.weight(1f).fillMaxHeight().clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = if (selected) theme.textTitle else theme.textSecondary,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        // A count of zero or less draws no badge; for example, 3 unread messages on the mailbox
        // tab show a badge of 3 at its top-end corner.
        if (badge > 0) {
            Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = 8.dp, end = 4.dp)) {
                BreachBadge(badge)
            }
        }
    }
}
