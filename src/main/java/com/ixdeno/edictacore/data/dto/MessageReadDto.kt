/*
 * Carries one message record between two users, with content fields, an attachment flag, and
 * creation, read and per-side archive times kept as plain strings.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * The serializer uses the snake_case property names as the keys, so renaming a property changes
 * the expected key.
 */
@Serializable
data class MessageReadDto(
    val id: String,
    val sender_id: String,
    val sender_name: String,
    val recipient_id: String,
    val recipient_name: String,
    val type: String,
    val object_id: String?,
    val subject: String,
    val body: String?,
    val has_attachment: Boolean,
    val created_at: String,
    val read_at: String?,
    val sender_archived_at: String?,
    val recipient_archived_at: String?,
)
