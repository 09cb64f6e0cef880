package com.ixdeno.edictacore.supabase

/**
 * Outcome of a Supabase Auth sign-up request.
 *
 * Mirrors [LoginResult], except that the [Success.session] may be null.
 */
sealed class SignUpResult {
    /**
     * Sign-up was successful.
     *
     * @property session The returned session, or null when none was returned.
     */
    data class Success(val session: SupabaseLoginResponseDto?) : SignUpResult()

    /**
     * Sign-up failed with an HTTP error response.
     *
     * @property status HTTP status code returned by Supabase Auth.
     * @property message Human-readable error description.
     * @property rawBody Raw response body for diagnostic use.
     */
    data class Failure(
        val status: Int,
        val message: String,
        val rawBody: String
    ) : SignUpResult()
}
