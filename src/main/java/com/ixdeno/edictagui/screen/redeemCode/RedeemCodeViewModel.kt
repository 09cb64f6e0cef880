/*
 * Holds the code entry state and connects the screen to the event buses. Edits arrive through
 * onEvent and update uiState; Redeem and Cancel are posted to the business and navigation buses
 * from scope. A collector started at construction turns each redeem result into an info or error
 * dialog, followed by a request to close the screen. close cancels scope, which also stops that
 * collector.
 */
package com.ixdeno.edictagui.screen.redeemCode

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictagui.localization.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RedeemCodeViewModel {
	/**
	 * SupervisorJob means a failure in one launched child does not cancel the others, such as the
	 * result collector.
	 */
	private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
	private val _uiState = MutableStateFlow(RedeemCodeUiState())
	val uiState: StateFlow<RedeemCodeUiState> = _uiState.asStateFlow()
	init {
		scope.launch {
			BusinessResultEventBus.events.collect { event ->
				when (event) {
					is BusinessResultEvent.InvitationCodeRedeemSuccessful -> {
						showError(
							EdictaSeverity.INFO,
							T { dialog_invitation_info },
							T { info_redeem_success },
							"action_ok"
						)
						NavigationEventBus.send(NavigationEvent.CloseRedeemCodeScreen)
					}
					is BusinessResultEvent.InvitationCodeRedeemFailed -> {
						showError(
							EdictaSeverity.ERROR,
							T { dialog_invitation_info },
							T { info_redeem_failed },
							"action_ok"
						)
						NavigationEventBus.send(NavigationEvent.CloseRedeemCodeScreen)
					}
					else -> {}
				}
			}
		}
	}
	fun close() = scope.cancel()
	fun onEvent(event: RedeemCodeEvent) {
		when (event) {
			is RedeemCodeEvent.CodeChanged -> {
				// Update code and enable button when all are filled
				if (event.value.all { it.isDigit() }) {
					// Input is accepted only if it is all digits and at most four characters. For
					// example, "123" gives canRedeem false and "1234" gives true. Input such as
					// "12a" or "12345" is dropped, and the previous state stays.
					if (event.value.length <= 4) {
						_uiState.value = uiState.value.copy(
							code = event.value
						).copy(
							canRedeem = event.value.length == 4
						)
					}
				}
			}
			is RedeemCodeEvent.Cancel -> {
				scope.launch {
					NavigationEventBus.send(NavigationEvent.CloseRedeemCodeScreen)
				}
			}
			is RedeemCodeEvent.Redeem -> {
				scope.launch {
					// The code is read from uiState when this coroutine runs, not when Redeem was
					// raised.
					BusinessEventBus.send(BusinessEvent.RedeemInvitationCode(uiState.value.code))
				}
			}
		}
	}
}
