/*
 * Shows one of three lists, chosen by the section in the view model's state: connections,
 * invitations or marketplace profiles. It turns the current selection in that section into
 * floating buttons and menu items, which send PeopleEvents back to the view model. The section
 * switcher is not drawn in the list; it is published to HomeChromeStore as the home chrome's
 * overlay, and its measured height feeds the list's top padding so the first card starts below it.
 * Each recomposition builds the button and menu lists anew from the latest state and selection. A
 * pull-down asks the view model to refresh the section on screen.
 */
package com.ixdeno.edictagui.screen.people

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.LinkOff
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Report
import androidx.compose.material.icons.outlined.Undo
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.RelationStatus
import com.ixdeno.edictagui.component.EdictaFloatingButton
import com.ixdeno.edictagui.component.EdictaFloatingButtonRow
import com.ixdeno.edictagui.component.EdictaFloatingMenuItem
import com.ixdeno.edictagui.component.EdictaPullRefreshContainer
import com.ixdeno.edictagui.component.EdictaRadioOption
import com.ixdeno.edictagui.component.EdictaText
import com.ixdeno.edictagui.component.EdictaWatermark
import com.ixdeno.edictagui.dataComponents.EdictaRelationCard
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.home.HomeChromeSpec
import com.ixdeno.edictagui.screen.home.HomeChromeStore
import java.util.UUID

/**
 * People tab: connected profiles, invitations (received and sent) and the marketplace, with the
 * section switcher in the home chrome and the actions of the selection in the floating row.
 */
@Composable
fun PeopleScreen(
    screen: Screen,
    viewModel: PeopleViewModel = screen.rememberScreenModel { PeopleViewModel() }
) {
    val uiState by viewModel.uiState.collectAsState()
    val section = uiState.section
    // Read on each composition; this id splits the invitations into received and sent below.
    val myId = AppStore.requireProfile().id

    val density = LocalDensity.current
    // Mirrors the fixed part of the home chrome: the top safe inset plus its 64 dp bar.
    val topInset = WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding() + 64.dp
    // Pixel height of the switcher as last laid out; it is 0 on the first frame, so that frame's
    // padding is just topInset plus 12 dp.
    var headerHeightPx by remember { mutableStateOf(0) }
    val headerHeight = with(density) { headerHeightPx.toDp() }
    // For example, a 24 dp top inset and a 48 dp switcher give 24 + 64 + 48 + 12 = 148 dp above
    // the first card; the refresh indicator is offset by the same value.
    val topContentPadding = topInset + headerHeight + 12.dp

    // The home chrome draws this lambda, not this screen; measuring it writes headerHeightPx,
    // which recomposes this screen with the new padding.
    val header: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coords -> headerHeightPx = coords.size.height },
        ) {
            val options = listOf(
                T { section_people_connections } to PeopleSection.CONNECTIONS,
                T { section_people_invitations } to PeopleSection.INVITATIONS,
                T { section_people_people } to PeopleSection.PEOPLE,
            )
            // Picking a section only sends SectionChanged; the new section reaches this header
            // once the view model's state changes.
            EdictaRadioOption(null, options, section, { newSection: PeopleSection ->
                viewModel.onEvent(PeopleEvent.SectionChanged(newSection))
            })
        }
    }

    // Keyed on the section because the header captures it; leaving the screen resets the chrome.
    DisposableEffect(headerHeight, section) {
        // Publishes a fresh spec whenever the section or the measured height changes; between
        // those changes the store keeps the header lambda from the earlier run.
        HomeChromeStore.setSpec(HomeChromeSpec(topOverlayContent = header))
        onDispose { }
    }
    // Keyed on Unit, so it runs once for as long as this screen stays composed; its dispose
    // behaviour comes from PeopleScreenDisposeEffect.
    DisposableEffect(Unit) { PeopleScreenDisposeEffect() }

    val send: (PeopleEvent) -> Unit = { viewModel.onEvent(it) }
    // Buttons are the quick actions in the floating row and menuItems the fuller list, so most
    // actions appear in both and some appear only in the menu.
    val buttons = mutableListOf<@Composable () -> Unit>()
    val menuItems = mutableListOf<EdictaFloatingMenuItem>()

    // With no selection, or with a selected id missing from the current list, firstOrNull finds
    // nothing; both lists stay empty and the floating row gets no actions.
    when (section) {
        PeopleSection.CONNECTIONS -> {
            // Connections are matched by the partner's profile id, not by the relation id.
            uiState.relationProfiles.firstOrNull { it.profile.id == uiState.selectedConnectedProfileId }?.let { selected ->
                val partnerId = selected.profile.id
                val relation = selected.relation
                if (relation.status == RelationStatus.TERMINATION_REQUESTED) {
                    // The passive side asked to end the relation; the active side decides.
                    if (viewModel.myRole == AppRole.PASSIVE) {
                        // The passive side can only take back its own request, offered both as a
                        // button and as a menu item.
                        buttons.add { EdictaFloatingButton(Icons.Outlined.Undo, "Withdraw", { send(PeopleEvent.WithdrawTerminationRequest(partnerId)) }) }
                        menuItems += EdictaFloatingMenuItem(T { action_withdraw }, Icons.Outlined.Undo, { send(PeopleEvent.WithdrawTerminationRequest(partnerId)) })
                    } else {
                        // The active side gets accept as a button and as a menu item, while reject
                        // is offered only in the menu.
                        buttons.add { EdictaFloatingButton(Icons.Outlined.Check, "Accept", { send(PeopleEvent.AcceptTerminationRequest(partnerId)) }) }
                        menuItems += EdictaFloatingMenuItem(T { action_accept }, Icons.Outlined.Check, { send(PeopleEvent.AcceptTerminationRequest(partnerId)) })
                        menuItems += EdictaFloatingMenuItem(T { action_reject }, Icons.Outlined.Close, { send(PeopleEvent.DenyTerminationRequest(partnerId)) }, isDestructive = true)
                    }
                } else if (viewModel.myRole == AppRole.PASSIVE && relation.terminationConfirmationEffective) {
                    // A bound relation can only be ended with the partner's consent.
                    buttons.add { EdictaFloatingButton(Icons.Outlined.LinkOff, "Request termination", { send(PeopleEvent.RequestTermination(partnerId)) }, isDestructive = true) }
                    // Here terminationConfirmationEffective is set for a passive user, so the
                    // relation isn't ended directly; only a request is sent.
                    menuItems += EdictaFloatingMenuItem(T { action_request_termination }, Icons.Outlined.LinkOff, { send(PeopleEvent.RequestTermination(partnerId)) }, isDestructive = true)
                } else {
                    // Reached by the active side in any status other than TERMINATION_REQUESTED,
                    // or by the passive side while terminationConfirmationEffective is false;
                    // either may then end the relation straight away.
                    buttons.add { EdictaFloatingButton(Icons.Outlined.LinkOff, "Terminate", { send(PeopleEvent.TerminateRelation(partnerId)) }, isDestructive = true) }
                    menuItems += EdictaFloatingMenuItem(T { action_terminate }, Icons.Outlined.LinkOff, { send(PeopleEvent.TerminateRelation(partnerId)) }, isDestructive = true)
                    // Not yet bound (or not yet in force): the passive side may commit itself now.
                    if (viewModel.myRole == AppRole.PASSIVE) {
                        // Binding is offered to the passive side only in this branch, so never
                        // while termination confirmation is in force and never while a termination
                        // is pending.
                        menuItems += EdictaFloatingMenuItem(T { action_bind }, Icons.Outlined.Link, { send(PeopleEvent.BindRelation(partnerId)) })
                    }
                }
                // Person actions are added after the relation ones, so messaging, reporting and
                // blocking come last in the menu.
                addPersonActions(menuItems, selected.profile, send)
            }
        }

        PeopleSection.INVITATIONS -> {
            uiState.invitations.firstOrNull { it.id == uiState.selectedInvitationId }?.let { selected ->
                if (uiState.isOwnInvitation) {
                    // isOwnInvitation and canRespondToInvitation come from the state, not from the
                    // selected invitation; when neither is set, the selection offers only
                    // messaging.
                    buttons.add { EdictaFloatingButton(Icons.Outlined.Undo, "Withdraw", { send(PeopleEvent.WithdrawInvitation(selected.id)) }, isDestructive = true) }
                    menuItems += EdictaFloatingMenuItem(T { action_withdraw }, Icons.Outlined.Undo, { send(PeopleEvent.WithdrawInvitation(selected.id)) }, isDestructive = true)
                } else if (uiState.canRespondToInvitation) {
                    buttons.add { EdictaFloatingButton(Icons.Outlined.Check, "Accept", { send(PeopleEvent.AcceptInvitation(selected.id)) }) }
                    menuItems += EdictaFloatingMenuItem(T { action_accept }, Icons.Outlined.Check, { send(PeopleEvent.AcceptInvitation(selected.id)) })
                    menuItems += EdictaFloatingMenuItem(T { action_reject }, Icons.Outlined.Close, { send(PeopleEvent.DenyInvitation(selected.id)) }, isDestructive = true)
                }
                // In this section SendEmail carries the invitation id; the view model mails its
                // other party.
                menuItems += EdictaFloatingMenuItem(T { action_send_message }, Icons.Outlined.Email, { send(PeopleEvent.SendEmail(selected.id)) })
            }
        }

        PeopleSection.PEOPLE -> {
            uiState.marketplaceProfiles.firstOrNull { it.id == uiState.selectedMarketplaceProfileId }?.let { selected ->
                if (uiState.canInviteOrApply) {
                    // The button appears only when inviting or applying is allowed; the matching
                    // menu item below is always added but is disabled otherwise.
                    buttons.add { EdictaFloatingButton(Icons.Outlined.PersonAdd, uiState.primaryActionLabel, { send(PeopleEvent.InviteOrApply(selected.id)) }) }
                }
                // The label comes from primaryActionLabel in the state, the same label the button
                // uses.
                menuItems += EdictaFloatingMenuItem(uiState.primaryActionLabel, Icons.Outlined.PersonAdd, { send(PeopleEvent.InviteOrApply(selected.id)) }, enabled = uiState.canInviteOrApply)
                addPersonActions(menuItems, selected, send)
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        EdictaWatermark(modifier = Modifier.align(Alignment.Center))
        // isRefreshing follows loadingBlocks, and the indicator is offset by the list's own top
        // padding, so it appears below the switcher.
        EdictaPullRefreshContainer(
            isRefreshing = uiState.loadingBlocks,
            onRefresh = { viewModel.onEvent(PeopleEvent.PulledDown(section)) },
            indicatorTopOffset = topContentPadding,
        ) {
            // The 180 dp bottom padding lets the last cards scroll up clear of the floating row in
            // the bottom corner.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp),
                contentPadding = PaddingValues(top = topContentPadding, bottom = 180.dp),
            ) {
                when (section) {
                    PeopleSection.CONNECTIONS -> {
                        // Relations in TERMINATION_REQUESTED go to a second group under a heading
                        // and every other status stays in the first; for example, three relations
                        // with only the second one requested show two cards, then the heading and
                        // that one card.
                        val (requested, active) = uiState.relationProfiles.partition { it.relation.status == RelationStatus.TERMINATION_REQUESTED }
                        // Keys are relation ids, which stay unique across both groups because
                        // partition puts each relation in exactly one.
                        items(active, key = { it.relation.id }) { connected ->
                            EdictaRelationCard(
                                relationWithProfile = connected,
                                modifier = Modifier.padding(bottom = 8.dp),
                                isSelected = uiState.selectedConnectedProfileId == connected.profile.id,
                                onClick = { send(PeopleEvent.SelectConnectedProfile(connected.profile.id)) },
                            )
                        }
                        // The spacing and heading are left out when no termination is requested.
                        if (requested.isNotEmpty()) {
                            item(content = ComposableSingletons.terminationRequestedSpacing)
                            item { EdictaText(T { section_termination_requested }) }
                            items(requested, key = { it.relation.id }) { connected ->
                                EdictaRelationCard(
                                    relationWithProfile = connected,
                                    modifier = Modifier.padding(bottom = 8.dp),
                                    isSelected = uiState.selectedConnectedProfileId == connected.profile.id,
                                    onClick = { send(PeopleEvent.SelectConnectedProfile(connected.profile.id)) },
                                )
                            }
                        }
                    }

                    PeopleSection.INVITATIONS -> {
                        // An invitation is listed by which side the current user is on, so one
                        // naming the user as neither sender nor recipient shows in neither list.
                        val received: List<Invitation> = uiState.invitations.filter { it.recipientId == myId }
                        val sent: List<Invitation> = uiState.invitations.filter { it.senderId == myId }
                        // One handler serves both lists, so the single selectedInvitationId marks
                        // the chosen invitation in whichever list holds it.
                        val onSelectInvitation: (UUID) -> Unit = { send(PeopleEvent.SelectedInvitation(it)) }
                        // Both headings are drawn even when their lists are empty.
                        item { EdictaText(T { section_invitations_received }) }
                        // Items are addressed by index; the key and content type are built from
                        // the received list and each invitation's id.
                        items(
                            received.size,
                            key = InvitationsItemsKeyFirst({ (it as Invitation).id }, received),
                            contentType = InvitationsItemsContentTypeFirst(InvitationsItemsNullContentType, received),
                        ) { index ->
                            InvitationsItemContentFirst(received, uiState.selectedInvitationId, onSelectInvitation)(this, index)
                        }
                        item(content = ComposableSingletons.sentInvitationsSpacing)
                        item { EdictaText(T { section_invitations_sent }) }
                        items(
                            sent.size,
                            key = InvitationsItemsKeySecond({ (it as Invitation).id }, sent),
                            contentType = InvitationsItemsContentTypeSecond(InvitationsItemsNullContentType, sent),
                        ) { index ->
                            InvitationsItemContentSecond(sent, uiState.selectedInvitationId, onSelectInvitation)(this, index)
                        }
                    }

                    PeopleSection.PEOPLE -> {
                        // The marketplace profiles are shown as the state holds them, with no
                        // filtering or grouping here.
                        val profiles: List<Profile> = uiState.marketplaceProfiles
                        items(
                            profiles.size,
                            key = PeopleItemsKey({ (it as Profile).id }, profiles),
                            contentType = PeopleItemsContentType(PeopleItemsNullKey, profiles),
                        ) { index ->
                            PeopleItemContent(profiles, uiState.selectedMarketplaceProfileId, { send(PeopleEvent.SelectMarketplaceProfile(it)) })(this, index)
                        }
                    }
                }
            }
        }

        // Drawn last in the Box, so it lies over the list at the bottom end, with the buttons and
        // menu items built above for the current selection.
        EdictaFloatingButtonRow(
            modifier = Modifier.align(Alignment.BottomEnd),
            buttons = buttons,
            menuItems = menuItems,
        )
    }
}

/**
 * Mail, report and block or unblock: offered for every selected person.
 */
private fun addPersonActions(
    menuItems: MutableList<EdictaFloatingMenuItem>,
    profile: Profile,
    send: (PeopleEvent) -> Unit,
) {
    // Every entry sends an event carrying only the profile id; the view model decides what
    // follows.
    menuItems += EdictaFloatingMenuItem(T { action_send_message }, Icons.Outlined.Email, { send(PeopleEvent.SendEmail(profile.id)) })
    menuItems += EdictaFloatingMenuItem(T { action_report_profile }, Icons.Outlined.Report, { send(PeopleEvent.ReportProfile(profile.id)) }, isDestructive = true)
    // Exactly one of block or unblock is added, chosen by blockedByMe.
    menuItems += if (profile.blockedByMe) {
        EdictaFloatingMenuItem(T { action_unblock_user }, Icons.Outlined.LockOpen, { send(PeopleEvent.UnblockUser(profile.id)) })
    } else {
        EdictaFloatingMenuItem(T { action_block_user }, Icons.Outlined.Block, { send(PeopleEvent.BlockUser(profile.id)) }, isDestructive = true)
    }
}
