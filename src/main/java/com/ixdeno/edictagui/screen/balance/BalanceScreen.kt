/*
 * Shows a balance screen with two sections: a leaderboard of profiles with their oath and rank,
 * and the user's own oath total above its ledger rows. BalanceScreenContent collects the view
 * model's UI state, keeps the chosen section locally and forwards section changes and
 * pull-to-refresh to the view model as events. The radio header is not drawn inline. It is
 * published to HomeChromeStore as a top overlay, and its measured height is fed back as top
 * padding so the lists start below it. Both lists use the same top padding and a 140dp bottom
 * inset.
 */
package com.ixdeno.edictagui.screen.balance

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.ixdeno.edictacore.domain.OathLedger
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.ProfileBalance
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaPullRefreshContainer
import com.ixdeno.edictagui.component.EdictaRadioOption
import com.ixdeno.edictagui.component.EdictaWatermark
import com.ixdeno.edictagui.dataComponents.EdictaProfileCard
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.home.HomeChromeSpec
import com.ixdeno.edictagui.screen.home.HomeChromeStore
import com.ixdeno.edictagui.theme.ThemeManager
import zalratia.edictagui.generated.resources.Res
import zalratia.edictagui.generated.resources.oath
import org.jetbrains.compose.resources.painterResource

/*
 * Balance screen: switches between the oath leaderboard (BOARD) and the
 * own oath balance with its ledger (OATH).
 */
@Composable
fun Screen.BalanceScreen(
    viewModel: BalanceViewModel = rememberScreenModel { BalanceViewModel() }
) {
    // Delegates so the content can be driven by any BalanceViewModel, while the default instance
    // is kept per screen by rememberScreenModel.
    BalanceScreenContent(viewModel)
}

@Composable
fun BalanceScreenContent(viewModel: BalanceViewModel) {
    val uiState by viewModel.uiState.collectAsState()

    // The selection lives in composition, not in uiState. It starts on OATH, and the view model
    // learns of it only through SectionChanged or PulledDown events.
    var section by remember { mutableStateOf(BalanceSection.OATH) }

    // --- HEADER HEIGHT MEASUREMENT ---
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Space under the status bar plus 64dp reserved for the home chrome, so a 24dp inset gives
    // 88dp.
    val statusBarTop = WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding()
    val topPadding = statusBarTop + 64.dp

    // Header height in pixels. It stays 0 until the header has been laid out once, so on the first
    // frame the lists are placed with no header offset.
    var contentTop by remember { mutableStateOf(0) }
    // Converted to dp with the current density, so 120px at density 2 gives 60dp.
    val headerHeight = with(density) { contentTop.toDp() }

    // The header is a lambda handed to the chrome store rather than placed here. Each time it is
    // laid out it writes its height into contentTop, which recomposes this screen and shifts the
    // lists down.
    val header: @Composable () -> Unit = {
        Column(
            modifier =
                Modifier.fillMaxWidth().onGloballyPositioned { coords ->
                    contentTop = coords.size.height
                },
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = androidx.compose.ui.Alignment.Start
        ) {
            EdictaRadioOption(
                null,
                listOf(
                    T { section_board } to BalanceSection.BOARD,
                    "Oath" to BalanceSection.OATH
                ),
                section,
                {
                    // Local state changes first so the visible section switches at once, and then
                    // the view model is told of the new section.
                    section = it
                    viewModel.onEvent(BalanceEvent.SectionChanged(it))
                }
            )
        }
    }

    // Re-publishes the overlay whenever the measured height or the section changes, so the store
    // holds a header that shows the current selection. Disposal leaves the store untouched.
    DisposableEffect(headerHeight, section) {
        HomeChromeStore.setSpec(
            HomeChromeSpec(
                topOverlayContent = header
            )
        )
        onDispose { }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Drawn before the list box, so it sits beneath the scrolling content.
        EdictaWatermark(modifier = Modifier.align(Alignment.Center))

        Box(modifier = Modifier.fillMaxSize()) {
            // Pull to refresh - CONTENT BELOW
            EdictaPullRefreshContainer(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { viewModel.onEvent(BalanceEvent.PulledDown(section)) },
                indicatorTopOffset = topPadding + headerHeight + 12.dp
            ) {
                when (section) {
                    BalanceSection.BOARD -> {
                        // With an 88dp top and a 60dp header, the list starts at 88 + 60 + 16 =
                        // 164dp.
                        BoardContent(uiState.oathLeaderboard, topPadding + headerHeight + 16.dp)
                    }

                    BalanceSection.OATH -> {
                        OathContent(
                            uiState.oath,
                            uiState.oathLedger,
                            topPadding + headerHeight + 16.dp
                        )
                    }
                }
            }

        }
    }
}

@Composable
private fun BoardContent(list: List<Pair<Profile, ProfileBalance>>, topPadding: Dp) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = topPadding, bottom = 140.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The keyed title is always the first item. Entries follow in the order given, with no
        // sorting here.
        item(key = "board_title") { ComposableSingletonsBalanceScreen.boardTitleItem(this) }
        items(list) { entry ->
            BoardItem(entry)
        }
    }
}

@Composable
private fun OathContent(
    oath: Int,
    oathLedger: List<OathLedger>,
    topPadding: Dp
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = topPadding, bottom = 140.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image, balance title and spacers form one keyed item, so they scroll away together
        // with the ledger.
        item(key = "oath_header") {
            Spacer(modifier = Modifier.height(16.dp))
            Image(
                painter = painterResource(Res.drawable.oath),
                contentDescription = "Oath",
                modifier = Modifier.size(160.dp)
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Every "%d" in the label is replaced by the oath count, so an oath of 120 shows as
            // 120.
            EdictaPageTitle(
                label = T { field_balance }.replace("%d", oath.toString())
            )
            Spacer(modifier = Modifier.height(32.dp))
        }
        // Ledger rows keep the order given and have no keys, so items are identified by their
        // position.
        items(oathLedger) { entry ->
            OathItem(entry)
        }
    }
}

/**
 * One leaderboard row: the profile's card with its oath.
 */
@Composable
private fun BoardItem(entry: Pair<Profile, ProfileBalance>) {
    EdictaProfileCard(
        profile = entry.first,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        preventExpand = true,
        oath = entry.second.oath,
        rank = entry.second.rank
    )
}

/**
 * One ledger row: the day it counts for, its reason and the amount.
 */
@Composable
private fun OathItem(entry: OathLedger) {
    val theme = ThemeManager.getCurrentTheme()
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        // Date and reason split the width not taken by the amount equally through weight, and the
        // amount keeps its natural width at the end.
        Text(entry.effectiveDate.toString(), color = theme.textSecondary, modifier = Modifier.weight(1f))
        Text(entry.reason.jsonValue, color = theme.textPrimary, modifier = Modifier.weight(1f))
        // The format always prints a sign: 5 gives "+5", -3 gives "-3" and 0 gives "+0".
        Text("%+d".format(entry.amount), color = theme.textPrimary)
    }
}
