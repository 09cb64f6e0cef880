/*
 * Form inputs for the registration view model: one event per edited field carrying its new value,
 * plus submit and cancel actions.
 */
package com.ixdeno.edictagui.screen.register

sealed interface RegisterEvent {
    data class EmailChanged(val value: String) : RegisterEvent
    data class PasswordChanged(val value: String) : RegisterEvent
    data class ConfirmPasswordChanged(val value: String) : RegisterEvent
    data class AcceptedTermsChanged(val value: Boolean) : RegisterEvent
    object Register : RegisterEvent
    object Cancel : RegisterEvent
}
