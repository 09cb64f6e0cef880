/*
 * Lists the two actions the screen can send to its view model.
 */
package com.ixdeno.edictagui.screen.invitationCode

sealed interface InvitationCodeEvent {
    object Cancel : InvitationCodeEvent
    object Generate : InvitationCodeEvent
}
