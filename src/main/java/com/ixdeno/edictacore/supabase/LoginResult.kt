package com.ixdeno.edictacore.supabase

/**
 * Outcome of a Supabase Auth password sign-in request.
 *
 * [Failure] carries the HTTP [status], a human-readable [message] and the raw response body.
 */
sealed class LoginResult {
    /** Sign-in was successful and returned a [SupabaseLoginResponseDto] session. */
    data class Success(val session: SupabaseLoginResponseDto) : LoginResult()

    /**
     * Sign-in failed with an HTTP error response.
     *
     * @property status HTTP status code returned by Supabase Auth.
     * @property message Human-readable error description.
     * @property rawBody Raw response body for diagnostic use.
     */
    data class Failure(
        val status: Int,
        val message: String,
        val rawBody: String
    ) : LoginResult()
}
