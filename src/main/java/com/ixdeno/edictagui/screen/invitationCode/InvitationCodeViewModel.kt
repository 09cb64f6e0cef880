/*
 * Links the invitation-code screen to app-wide event buses: user events go out as business or
 * navigation events, and generation results come back as UI state. One main-thread coroutine scope
 * runs both the result collector, started at construction, and every send. Calling close cancels
 * that scope, so after it no results are applied and new launches do not run.
 */
package com.ixdeno.edictagui.screen.invitationCode

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class InvitationCodeViewModel {

    /**
     * SupervisorJob keeps a failing send from cancelling the collector or the other sends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun close() = scope.cancel()

    private val _uiState : MutableStateFlow<InvitationCodeUiState> = MutableStateFlow(InvitationCodeUiState())
    val uiState: StateFlow<InvitationCodeUiState> = _uiState.asStateFlow()

    init {
        scope.launch {
            BusinessResultEventBus.events.collect { result: BusinessResultEvent ->
                when (result) {


                    is BusinessResultEvent.InvitationCodeGenerationSuccessful -> {
                        // copy replaces only the code, so a later success overwrites an earlier
                        // code.
                        _uiState.value = _uiState.value.copy(code = result.code)
                    }

                    is BusinessResultEvent.InvitationCodeGenerationFailed -> {
                    }

                    else -> {}
                }
            }
        }
    }

    fun onEvent(event: InvitationCodeEvent) {
        when (event) {
            is InvitationCodeEvent.Generate -> {
                // Launching lets onEvent return at once instead of waiting on the bus.
                scope.launch {
                    BusinessEventBus.send(
                        BusinessEvent.GenerateInvitationCode,
                    )
                }
            }

            is InvitationCodeEvent.Cancel -> {
                scope.launch {
                    NavigationEventBus.send(
                        NavigationEvent.CloseInvitationCodeScreen,
                    )
                }
            }


        }
    }
}
