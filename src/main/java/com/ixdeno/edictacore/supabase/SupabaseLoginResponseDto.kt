package com.ixdeno.edictacore.supabase

import kotlinx.serialization.Serializable

/**
 * The session that Supabase Auth returns for a password sign-in, a sign-up or a token refresh.
 */
@Serializable
data class SupabaseLoginResponseDto(
    val access_token: String,
    val token_type: String? = null,
    val expires_in: Long? = null,
    val refresh_token: String? = null,
    val user: SupabaseAuthUserDto? = null,
)
