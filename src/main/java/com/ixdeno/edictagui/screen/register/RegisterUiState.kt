/*
 * Immutable form snapshot; the view model recomputes canRegister after every field change.
 */
package com.ixdeno.edictagui.screen.register

data class RegisterUiState(
    val email: String = "",
    val password: String = "",
    val passwordConfirm: String = "",
    val acceptedTerms: Boolean = false,
    val canRegister: Boolean = false
)
