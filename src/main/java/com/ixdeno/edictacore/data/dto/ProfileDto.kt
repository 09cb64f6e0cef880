/*
 * Holds one user profile for kotlinx serialization, with snake_case property names used directly
 * as serialized keys.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * No property has a default, so default decoding fails when any key is absent, even a nullable
 * one.
 */
@Serializable
data class ProfileDto(
    val id: String,
    val handle: String,
    val display_name: String,
    val bio: String?,
    val sex: String,
    val sexual_preference: String,
    val role: String,
    val birthday: String?,
    val open_for_pairing: Boolean,
    val require_relation_termination_approval: Boolean,
    val avatar_attachment_id: String?,
    val email: String?,
    val email_verified_at: String?,
    val created_at: String?,
)
