/*
 * Closed set of user actions that the redeem-code screen reports to its view model.
 */
package com.ixdeno.edictagui.screen.redeemCode

sealed interface RedeemCodeEvent {
    data class CodeChanged(val value: String) : RedeemCodeEvent
    object Redeem : RedeemCodeEvent
    object Cancel : RedeemCodeEvent
}
