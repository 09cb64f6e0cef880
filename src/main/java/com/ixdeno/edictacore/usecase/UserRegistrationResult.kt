/*
 * Holds a registration outcome as a success flag plus an error string.
 */
package com.ixdeno.edictacore.usecase

data class UserRegistrationResult(
    val isSuccess: Boolean,
    val error: String,
)
