/*
 * Closed set of invitation screen actions: replacing subject or body text, saving, or cancelling.
 */
package com.ixdeno.edictagui.screen.invitation

sealed interface InvitationEvent {
    data class SubjectChanged(val value: String) : InvitationEvent
    data class BodyChanged(val value: String) : InvitationEvent
    object Save : InvitationEvent
    object Cancel : InvitationEvent
}
