/*
 * Serializable message-recipient pairing with nullable read and archive timestamps kept as
 * strings.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageRecipientStoreDto(
    val message_id: String,
    val recipient_id: String,
    val read_at: String?,
    val archived_at: String?,
)
