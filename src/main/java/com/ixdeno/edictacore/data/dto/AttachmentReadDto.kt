/*
 * Serializable attachment record as read back; created_at is required, while missing mime or bytes
 * decode as null.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AttachmentReadDto(
    val id: String,
    val bucket: String,
    val path: String,
    val mime: String? = null,
    val bytes: Long? = null,
    val created_at: String,
)
