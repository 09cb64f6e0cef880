package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/** Invitation with both parties' display names. */
@Serializable
data class InvitationReadDto(
    val id: String,
    val created_at: String,
    val sender_id: String,
    val sender_name: String,
    val recipient_id: String,
    val recipient_name: String,
    val subject: String,
    val body: String?,
    val status: String,
    val decided_at: String?,
    val termination_requires_confirmation: Boolean,
)
