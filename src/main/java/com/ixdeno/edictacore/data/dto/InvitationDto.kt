/*
 * Carries one invitation record between its serialized form and Kotlin code.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Property names serve unchanged as the serialized keys, so they keep snake_case.
 */
@Serializable
data class InvitationDto(
    val id: String,
    val created_at: String,
    val sender_id: String,
    val recipient_id: String,
    val subject: String,
    val body: String?,
    val status: String,
    val decided_at: String?,
    val termination_requires_confirmation: Boolean,
)
