/*
 * Screen model for the people screen that keeps one PeopleUiState in a StateFlow and turns user
 * events into state changes or launched coroutines. Selection events only recompute flags from the
 * current state. Action events call suspend helpers or send business events. Results come back on
 * BusinessResultEventBus and go to a ResultEventCollector bound to this instance, so `_uiState` is
 * shared between this class and that collector. The init block starts the result collector before
 * the first loads are launched, and onDispose cancels that collector.
 */
package com.ixdeno.edictagui.screen.people

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictagui.localization.T
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PeopleViewModel : ScreenModel {

    /**
     * Random number used only in the log lines, to tell instances apart in console output.
     */
    private val instanceId = Random.nextInt()

    /**
     * Internal rather than private, so code given this view model, such as ResultEventCollector,
     * can write state, while the UI only sees the read-only `uiState`.
     */
    internal val _uiState = MutableStateFlow(PeopleUiState())
    val uiState: StateFlow<PeopleUiState> = _uiState.asStateFlow()

    // My own role
    val myRole = AppStore.requireProfile().role

    // Job collecting the business result events
    private var eventsJob: Job? = null

    init {
        println("###### PeopleViewModel init instanceId=$instanceId")
        // Launched first, but it runs concurrently with everything below, so it gives no ordering
        // guarantee relative to the loads.
        screenModelScope.launch { autoAcceptRelationTerminationRequests() }

        // Collects result events, by calling a handler
        eventsJob = screenModelScope.launch {
            // The collect never finishes on its own; it stops only when `eventsJob` is cancelled
            // in internalDispose.
            BusinessResultEventBus.events.collect {
                // A new collector is built for each event, always bound to this instance.
                ResultEventCollector(this@PeopleViewModel).emit(it)
            }
        }

        // Initial Invitation button states
        _uiState.value = _uiState.value.let {
            // Reads the role from the profile again instead of `myRole`: only ACTIVE gets the
            // invite label, and PASSIVE or any other role gets apply.
            val primaryActionLabel =
                if (AppStore.requireProfile().role == AppRole.ACTIVE)
                    T { action_invite }
                else T { action_apply }
            // All action flags start false and become true only after a matching selection event.
            it.copy(
                primaryActionLabel = primaryActionLabel,
                canInviteOrApply = false,
                canRespondToInvitation = false,
                isOwnInvitation = false
            )
        }

        // The spinner is shown here, but nothing in this class hides it.
        showSpinning()
        // Each load launches its own coroutine, so they can finish in any order; `myHasRelations`
        // may still be unset when the user first selects something, and the `== true` checks then
        // treat it as false.
        loadMyHasRelations()
        loadConnectedProfiles()
        loadInvitations()
        loadMarketplaceProfiles()
    }

    fun onEvent(event: PeopleEvent) {
        when (event) {
            is PeopleEvent.PulledDown -> {
                // Only the pulled section reloads, while `loadingBlocks` is set for the whole
                // screen.
                _uiState.value = _uiState.value.copy(loadingBlocks = true)
                when (event.section) {
                    PeopleSection.CONNECTIONS -> loadConnectedProfiles()
                    PeopleSection.INVITATIONS -> loadInvitations()
                    PeopleSection.PEOPLE -> loadMarketplaceProfiles()
                }
            }

            is PeopleEvent.SectionChanged -> {
                _uiState.value = _uiState.value.copy(section = event.section)
            }

            is PeopleEvent.SelectConnectedProfile -> {
                _uiState.value = _uiState.value.let {
                    // Toggle: selecting the already-selected id clears it to null; any other id
                    // replaces it.
                    it.copy(selectedConnectedProfileId = if (_uiState.value.selectedConnectedProfileId != event.value) event.value else null)
                }
            }

            is PeopleEvent.SelectedInvitation -> {
                val newSelection =
                    if (_uiState.value.selectedInvitationId == event.value) null else event.value
                // Counts as own only when the invitation is in the list and its sender id equals
                // the current profile id; an id missing from the list gives false.
                val isOwnInvitation = newSelection?.let { id ->
                    _uiState.value.invitations.find { it.id == id }?.senderId == AppStore.requireProfile().id
                } ?: false

                // Example: a PASSIVE user who already has relations cannot respond even to someone
                // else's invitation; with no selection or an own invitation, responding is also
                // off.
                val canRespond =
                    newSelection != null && !isOwnInvitation && !(myRole == AppRole.PASSIVE && _uiState.value.myHasRelations == true)
                _uiState.value = _uiState.value.copy(
                    selectedInvitationId = newSelection,
                    canRespondToInvitation = canRespond,
                    isOwnInvitation = isOwnInvitation
                )
            }

            is PeopleEvent.SelectMarketplaceProfile -> {
                val newSelection =
                    if (_uiState.value.selectedMarketplaceProfileId == event.value) null else event.value
                // When the selection is cleared, no profile is expected to match, so role is null
                // and canInviteOrApply ends up false.
                val profile =
                    _uiState.value.marketplaceProfiles.find { it.id == newSelection }
                val role = profile?.role
                val profileHasRelations = profile?.hasRelations == true
                val myHasRelations = _uiState.value.myHasRelations == true

                // The target must have a known role different from mine. A PASSIVE user with
                // relations cannot invite or apply, and an ACTIVE user cannot pick a profile that
                // already has relations. Example: ACTIVE me and a PASSIVE profile with
                // hasRelations true gives false.
                val canInviteOrApply = newSelection != null &&
                        role != null &&
                        role != myRole &&
                        !(myRole == AppRole.PASSIVE && myHasRelations) &&
                        !(myRole == AppRole.ACTIVE && profileHasRelations)

                _uiState.value = _uiState.value.copy(
                    selectedMarketplaceProfileId = newSelection,
                    canInviteOrApply = canInviteOrApply
                )
            }

            is PeopleEvent.WithdrawInvitation -> {
                // The spinner is shown synchronously, before the helper coroutine starts.
                showSpinning()
                screenModelScope.launch {
                    sendWithdrawInvitation(event)
                }
            }

            is PeopleEvent.DenyInvitation -> {
                showSpinning()
                screenModelScope.launch {
                    denyInvitation(event)
                }
            }

            is PeopleEvent.InviteOrApply -> {
                // The consent check reads the profile from the current selection in state, while
                // the request itself carries `event.value`.
                screenModelScope.launch {
                    // Check if we require a confirmation message,
                    // because we are a passive user and the selected profile requires the consent
                    val selectedProfile =
                        _uiState.value.selectedMarketplaceProfileId?.let { selectedId ->
                            _uiState.value.marketplaceProfiles.find { it.id == selectedId }
                        }
                    if (myRole == AppRole.PASSIVE &&
                        selectedProfile?.requiresRelationTerminationConfirmation == true
                    ) {
                        // The warning dialog acts as a confirm prompt; it suspends this coroutine
                        // until the user answers, and only a true result lets the send below run.
                        if (!showError(
                                severity = EdictaSeverity.WARNING,
                                title = T { msg_warning_relation_with_permission_subject },
                                message = T { msg_warning_relation_with_permission_body },
                                confirmText = T { action_continue },
                                cancelText = T { action_cancel }
                            )
                        ) return@launch  // return if user doesn't confirm
                    }

                    // Confirmed or no confirmation needed: send the request
                    BusinessEventBus.send(BusinessEvent.InviteOrApply(event.value))
                }
            }

            is PeopleEvent.AcceptInvitation -> {
                screenModelScope.launch {
                    // Check if we require a confirmation message,
                    // because we are a passive user and the other user requires the consent
                    val selectedInvitation =
                        _uiState.value.selectedInvitationId?.let { selectedId ->
                            _uiState.value.invitations.find { it.id == selectedId }
                        }
                    // Same consent rule as InviteOrApply, but the flag comes from the selected
                    // invitation, not a marketplace profile.
                    if (myRole == AppRole.PASSIVE &&
                        selectedInvitation?.terminationRequiresConfirmation == true
                    ) {
                        if (!showError(
                                severity = EdictaSeverity.WARNING,
                                title = T { msg_warning_relation_with_permission_subject },
                                message = T { msg_warning_relation_with_permission_body },
                                confirmText = T { action_continue },
                                cancelText = T { action_cancel }
                            )
                        ) return@launch  // return if user doesn't confirm
                    }
                    // Confirmed or no confirmation needed: send the acceptance
                    BusinessEventBus.send(BusinessEvent.AcceptInvitation(event.value))
                }
            }


            is PeopleEvent.RequestTermination -> {
                // From here on, each event only launches its helper; unlike withdraw and deny, no
                // spinner is shown first.
                screenModelScope.launch {
                    requestRelationTermination(event)
                }
            }

            is PeopleEvent.TerminateRelation -> {
                screenModelScope.launch {
                    confirmTerminateRelation(event)
                }
            }

            is PeopleEvent.SendEmail -> {
                screenModelScope.launch {
                    // Passes this view model so the helper can reach its state.
                    sendEmailInvitation(event, this@PeopleViewModel)
                }
            }


            is PeopleEvent.WithdrawTerminationRequest -> {
                screenModelScope.launch {
                    withdrawTerminationRequest(event)
                }
            }

            is PeopleEvent.DenyTerminationRequest -> {
                screenModelScope.launch {
                    denyTerminationRequest(event)
                }
            }

            is PeopleEvent.AcceptTerminationRequest -> {
                screenModelScope.launch {
                    acceptTerminationRequest(event)
                }
            }

            is PeopleEvent.BindRelation -> {
                screenModelScope.launch {
                    bindRelation(event)
                }
            }

            is PeopleEvent.BlockUser -> {
                screenModelScope.launch {
                    blockUser(event)
                }
            }

            is PeopleEvent.UnblockUser -> {
                screenModelScope.launch {
                    unblockUser(event)
                }
            }


            is PeopleEvent.ReportProfile -> {
                screenModelScope.launch {
                    reportProfile(event)
                }
            }
        }
    }

    /**
     * Fire-and-forget: it returns at once, and the reload is only launched here.
     */
    fun loadConnectedProfiles() {
        screenModelScope.launch { sendLoadConnectedProfiles() }
    }

    fun loadInvitations() {
        screenModelScope.launch { sendLoadInvitations() }
    }

    fun loadMarketplaceProfiles() {
        println("###### PeopleViewModel.loadMarketplaceProfiles called")
        screenModelScope.launch { sendLoadMarketplaceProfiles() }
    }

    fun loadMyHasRelations() {
        screenModelScope.launch {
            // Builds a new repository on each call and stores the answer as is; the selection
            // rules read it only through `== true`.
            val hasRelations = RelationRepository().hasRelations(AppStore.requireProfile().id)
            _uiState.value = _uiState.value.copy(
                myHasRelations = hasRelations
            )
        }
    }

    private fun internalDispose() {
        println("###### PeopleViewModel dispose instanceId=$instanceId")
        // Only the result collector is cancelled explicitly here; clearing the field drops the
        // reference to the finished job.
        eventsJob?.cancel()
        eventsJob = null
    }

    /**
     * Voyager calls this when the screen model is released, which ends event collection for this
     * instance.
     */
    override fun onDispose() {
        internalDispose()
    }
}
