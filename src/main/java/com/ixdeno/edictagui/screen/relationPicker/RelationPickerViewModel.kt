/*
 * Holds the relation picker's state and turns picker events into bus messages. On construction it
 * starts collecting business results, shows the spinner and asks for the related profiles. A
 * success result fills Profiles, and a failure only hides the spinner. Taps toggle ids in
 * selectedProfiles, while Cancel or Select close the screen and then publish the outcome. close
 * must be called to stop the collector.
 */
package com.ixdeno.edictagui.screen.relationPicker

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RelationPickerViewModel(val profileId: UUID) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, so the result collector
     * outlives a failing send.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    fun close() = scope.cancel()
    private val _uiState = MutableStateFlow(RelationPickerUiState())
    val uiState: StateFlow<RelationPickerUiState> = _uiState


    fun onEvent(event: RelationPickerEvent) {
        when (event) {
            is RelationPickerEvent.SelectPartner -> {
                // Shadows the constructor's profileId; below this line the name means the tapped
                // profile.
                val profileId = event.profileId

                return _uiState.value.let {
                    // Toggles membership: with [a, b], tapping a gives [b] and tapping c gives [a,
                    // b, c].
                    val selectedPartnerIds = when {
                        it.selectedProfiles.contains(profileId) -> it.selectedProfiles.filter { profileId != it }
                        else -> it.selectedProfiles + profileId
                    }
                    _uiState.value = it.copy(selectedProfiles = selectedPartnerIds)
                }
            }

            is RelationPickerEvent.Cancel -> {
                scope.launch {
                    NavigationEventBus.send(NavigationEvent.CloseRelationPickerScreen)
                    BusinessResultEventBus.send(BusinessResultEvent.RelationSelectionCancelled)
                }
                return
            }

            is RelationPickerEvent.Select -> {
                // Both sends run in one coroutine, so the result send starts only after the close
                // send returns, and the selection is read at that moment.
                scope.launch {
                    NavigationEventBus.send(NavigationEvent.CloseRelationPickerScreen)
                    BusinessResultEventBus.send(BusinessResultEvent.RelationSelectionSuccessful(_uiState.value.selectedProfiles))
                }
                return
            }
        }
    }

    init {
        // The collector is launched before the load request is sent; other result types are
        // ignored.
        scope.launch {
            BusinessResultEventBus.events.collect { event ->
                when (event) {
                    is BusinessResultEvent.RelationProfilesLoadSuccessful -> {
                        hideSpinning()
                        // Each loaded relation is reduced to its profile, and selectedProfiles is
                        // left as is.
                        _uiState.value = _uiState.value.copy(Profiles = event.profiles.map { relation -> relation.profile })
                    }
                    is BusinessResultEvent.RelationProfilesLoadFailed -> {
                        hideSpinning()
                    }
                    else -> {}
                }
            }
        }

        showSpinning()
        loadConnectedProfiles()
    }

    fun loadConnectedProfiles() {
        scope.launch {
            BusinessEventBus.send(BusinessEvent.LoadRelationProfiles(AppStore.requireProfile().id))
        }
    }
}
