/*
 * Serializable message-sender pairing with a nullable archive timestamp kept as a string.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageSenderStoreDto(
    val message_id: String,
    val sender_id: String,
    val archived_at: String?,
)
