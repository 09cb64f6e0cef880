/*
 * Screen state: the invitation code, null until one arrives.
 */
package com.ixdeno.edictagui.screen.invitationCode

data class InvitationCodeUiState(
    val code: String? = null,
)
