package com.ixdeno.edictagui.screen.login

// region Events

// Events are simply intents from the UI
sealed interface LoginEvent {
    // Functional
    object Register : LoginEvent
    /**
     * Carries no fields: credentials are read from the current UI state.
     */
    object Login : LoginEvent
    object ResetPassword : LoginEvent

    // Field changes
    data class EmailChanged(val value: String) : LoginEvent
    data class PasswordChanged(val value: String) : LoginEvent
}

// endregion
