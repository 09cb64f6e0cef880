package com.ixdeno.edictacore.usecase

/**
 * The e-mail and password that the login screen sends with BusinessEvent.UserLogin.
 */
data class UserLoginData(
    val email: String,
    val password: String,
)
