/*
 * Serializable attachment record tied to a profile for storing, with no created_at field, unlike
 * AttachmentReadDto.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AttachmentStoreDto(
    val id: String,
    val profile_id: String,
    val bucket: String,
    val path: String,
    val mime: String? = null,
    val bytes: Long? = null,
)
