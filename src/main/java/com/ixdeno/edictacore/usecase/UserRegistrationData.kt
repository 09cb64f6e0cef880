package com.ixdeno.edictacore.usecase

/**
 * The e-mail and password that the register screen sends with BusinessEvent.RegistrationSendEmail.
 */
data class UserRegistrationData(
    val email: String,
    val password: String,
)
