/*
 * Drives the balance screen by sending load requests on the business event bus and listening on
 * the result bus for their outcomes. The collector is launched in init before the first oath
 * request is sent. Each request shows the spinner, and each of the four handled results hides it
 * before being folded into the state flow. Refresh and section-change events from the UI choose
 * between loading the leaderboard and the own oath.
 */
package com.ixdeno.edictagui.screen.balance

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.domain.OathLedger
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.ProfileBalance
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BalanceViewModel : ScreenModel {
    /**
     * Each update replaces the whole value through copy, so fields not named in an update keep
     * their previous values.
     */
    private val _uiState = MutableStateFlow(BalanceUIState())
    val uiState: StateFlow<BalanceUIState> = _uiState.asStateFlow()

    /**
     * Held so that onDispose can stop collection of the result bus.
     */
    private var eventsJob: Job? = null


    init {
        eventsJob = screenModelScope.launch {
            // The handlers do not check which request a result answers, so any result of these
            // four kinds updates this state; all other result types fall to else and are ignored.
            BusinessResultEventBus.events.collect { event ->
                when (event) {
                    is BusinessResultEvent.OwnOathLoadSuccessful -> {
                        hideSpinning()
                        onOwnOathLoaded(event.oath, event.oathLedger)
                    }

                    is BusinessResultEvent.OwnOathLoadFailed -> {
                        hideSpinning()
                        onStandingLoadFailed(event.message)
                    }

                    is BusinessResultEvent.OathLeaderboardLoadSuccessful -> {
                        hideSpinning()
                        onOathLeaderboardLoaded(event.oathLeaderboard)
                    }

                    is BusinessResultEvent.OathLeaderboardLoadFailed -> {
                        hideSpinning()
                        onStandingLoadFailed(event.message)
                    }

                    else -> Unit
                }
            }
        }
        // Loads the oath section once, when the model is created.
        requestOathLoad()
    }

    fun onEvent(event: BalanceEvent) {
        when (event) {
            is BalanceEvent.PulledDown -> {
                // Only the result handlers clear this flag, so it stays true until a matching
                // success or failure result arrives.
                _uiState.value = _uiState.value.copy(
                    isRefreshing = true
                )
                when (event.section) {
                    BalanceSection.BOARD -> requestOathLeaderboardLoad()
                    BalanceSection.OATH -> requestOathLoad()
                }
            }

            is BalanceEvent.SectionChanged -> {
                // Each switch records the section and then reloads it, so every change shows the
                // spinner and sends a new request, even when switching back to a section that was
                // already loaded.
                _uiState.value = _uiState.value.copy(
                    section = event.section,
                )
                when (event.section) {
                    BalanceSection.BOARD -> requestOathLeaderboardLoad()
                    BalanceSection.OATH -> requestOathLoad()
                }
            }
        }
    }

    private fun requestOathLoad() {
        showSpinning()
        System.out.println("###### BalanceViewModel.requestOathLoad")
        // The spinner is shown synchronously and the send runs in a launched coroutine, so onEvent
        // never suspends.
        screenModelScope.launch {
            BusinessEventBus.send(BusinessEvent.LoadOwnOath)
        }
    }

    private fun requestOathLeaderboardLoad() {
        showSpinning()
        System.out.println("###### BalanceViewModel.requestOathLeaderboardLoad")
        screenModelScope.launch {
            BusinessEventBus.send(BusinessEvent.LoadOathLeaderboard)
        }
    }

    // Outcome
    private fun onOwnOathLoaded(oath: Int, oathLedger: List<OathLedger>) {
        // The balance and the ledger are replaced together from one result, so they always come
        // from the same load.
        _uiState.value = _uiState.value.copy(
            oath = oath,
            oathLedger = oathLedger,
            isRefreshing = false,
        )
    }

    private fun onOathLeaderboardLoaded(oathLeaderboard: List<Pair<Profile, ProfileBalance>>) {
        _uiState.value = _uiState.value.copy(
            oathLeaderboard = oathLeaderboard,
            isRefreshing = false,
        )
    }

    /**
     * The message is dropped; only the refresh flag changes, and the previously loaded oath and
     * leaderboard stay visible.
     */
    private fun onStandingLoadFailed(message: String?) {
        _uiState.value = _uiState.value.copy(
            isRefreshing = false,
        )
    }

    // Handlers
    private fun internalDispose() {
        // Setting the field to null after cancelling makes a repeated dispose a no-op.
        eventsJob?.cancel()
        eventsJob = null
    }

    override fun onDispose() {
        internalDispose()
    }
}
