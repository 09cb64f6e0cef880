package com.ixdeno.edictacore.supabase

import kotlinx.serialization.Serializable

/**
 * The authenticated user object embedded within a [SupabaseLoginResponseDto].
 *
 * @property id The Supabase Auth id for this user, or null if not provided.
 * @property email The email address registered for this user, or null if not provided.
 */
@Serializable
data class SupabaseAuthUserDto(
    val id: String? = null,
    val email: String? = null
)
