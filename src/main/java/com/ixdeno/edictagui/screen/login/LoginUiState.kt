package com.ixdeno.edictagui.screen.login

// region State

data class LoginUiState(
    val email: String = "",
    val password: String = "",

    // Functional
    val canLogin: Boolean = false,
    val isLoading: Boolean = false,
    val showConfirmation: Boolean = false
)

// endregion
