/*
 * Reacts to business result events for the people screen. Each handled success or failure hides
 * the spinner, most relation outcomes reload relations and connected profiles, and load results
 * copy the fetched lists into the view model's UI state. Reload calls request fresh data whose
 * results can arrive here again as further events. Events not listed are ignored.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.events.BusinessResultEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds the view model whose _uiState it writes and whose load methods it calls; the collector
 * keeps no state of its own.
 */
internal class ResultEventCollector(
    private val viewModel: PeopleViewModel
) : FlowCollector<BusinessResultEvent> {

    override suspend fun emit(value: BusinessResultEvent) {
        when (value) {
            is BusinessResultEvent.RelationTerminationSuccessful -> {
                // Each of the six relation change outcomes refreshes both the relation list and
                // the connected profiles, in the same order, before hiding the spinner.
                viewModel.loadMyHasRelations()
                viewModel.loadConnectedProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.RelationBindSuccessful -> {
                viewModel.loadMyHasRelations()
                viewModel.loadConnectedProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.RelationTerminationRequestSuccessful -> {
                viewModel.loadMyHasRelations()
                viewModel.loadConnectedProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.RelationTerminationRequestWithdrawSuccessful -> {
                viewModel.loadMyHasRelations()
                viewModel.loadConnectedProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.RelationTerminationRequestAcceptSuccessful -> {
                viewModel.loadMyHasRelations()
                viewModel.loadConnectedProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.RelationTerminationRequestDenySuccessful -> {
                viewModel.loadMyHasRelations()
                viewModel.loadConnectedProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.RelationProfilesLoadSuccessful -> {
                hideSpinning()
                // copy builds a new state with only the named fields changed, so other fields keep
                // their values; loadingBlocks is cleared on both success and failure of a profile
                // load.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    relationProfiles = value.profiles,
                    loadingBlocks = false
                )
            }

            is BusinessResultEvent.RelationProfilesLoadFailed -> {
                hideSpinning()
                // On failure the previous relationProfiles stay in place; only the loading flag is
                // reset.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    loadingBlocks = false
                )
            }

            is BusinessResultEvent.InvitationLoadSuccessful -> {
                hideSpinning()
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    invitations = value.invitations,
                    loadingBlocks = false
                )
            }

            is BusinessResultEvent.OutboxMessagesLoadFailed -> {
                // Outbox load failures only hide the spinner and leave the state unchanged.
                hideSpinning()
            }

            is BusinessResultEvent.MarketplaceProfilesLoadSuccessful -> {
                println("###### PeopleViewModel MarketplaceProfilesLoadSuccessful")
                hideSpinning()
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    marketplaceProfiles = value.profiles,
                    loadingBlocks = false
                )
            }

            is BusinessResultEvent.MarketplaceProfilesLoadFailed -> {
                hideSpinning()
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    loadingBlocks = false
                )
            }

            is BusinessResultEvent.InvitationWithdrawSuccessful -> {
                // A withdrawn or completed invitation reloads only the invitation list.
                viewModel.loadInvitations()
                hideSpinning()
            }

            is BusinessResultEvent.InvitationWithdrawFailed -> {
                hideSpinning()
            }

            is BusinessResultEvent.InvitationCompleted -> {
                viewModel.loadInvitations()
                hideSpinning()
            }

            is BusinessResultEvent.InvitationSaveFailed -> {
                hideSpinning()
            }

            is BusinessResultEvent.InvitationAcceptFailed -> {
                // A failed accept still reloads invitations and connected profiles but not
                // relations; the success branch below reloads all three.
                viewModel.loadInvitations()
                viewModel.loadConnectedProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.InvitationAcceptSuccessful -> {
                viewModel.loadMyHasRelations()
                viewModel.loadInvitations()
                viewModel.loadConnectedProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.BlockUserSuccessful,
            is BusinessResultEvent.UnblockUserSuccessful -> {
                // Blocking or unblocking sets loadingBlocks to true and reloads all four lists.
                // Whichever of the relation profile, invitation or marketplace load results above
                // arrives first clears the flag again.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    loadingBlocks = true
                )
                viewModel.loadMyHasRelations()
                viewModel.loadConnectedProfiles()
                viewModel.loadInvitations()
                viewModel.loadMarketplaceProfiles()
                hideSpinning()
            }

            is BusinessResultEvent.BlockUserFailed,
            is BusinessResultEvent.UnblockUserFailed -> {
                // A failed block or unblock triggers no reload, so the flag is reset here
                // directly.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    loadingBlocks = false
                )
                hideSpinning()
            }

            else -> {} // Ignore other events
        }
    }
}
