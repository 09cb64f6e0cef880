/*
 * Immutable snapshot of the typed code and whether redeem is enabled.
 */
package com.ixdeno.edictagui.screen.redeemCode

data class RedeemCodeUiState(
	val code : String = "",
	val canRedeem : Boolean = false
)
