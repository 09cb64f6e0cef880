/*
 * Carries one stored message record between its serialized form and Kotlin code.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, and only object_id and body accept null.
 */
@Serializable
data class MessageStoreDto(
    val id: String,
    val sender_id: String,
    val type: String,
    val object_id: String?,
    val subject: String,
    val body: String?,
    val has_attachment: Boolean,
    val created_at: String,
    val updated_at: String
)
