/*
 * Holds the invitation form's text and whether saving is allowed.
 */
package com.ixdeno.edictagui.screen.invitation

data class InvitationUiState(
    val recipientName: String,
    val subject: String = "",
    val body: String = "",
    val canSave: Boolean = false,
)
