/*
 * Converts attachment records between the read DTO and the domain Attachment, and from the domain
 * model to a store DTO. The store DTO carries the owning profile id but no creation time.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.AttachmentReadDto
import com.ixdeno.edictacore.data.dto.AttachmentStoreDto
import com.ixdeno.edictacore.domain.Attachment
import java.util.UUID
import kotlin.time.Instant

/**
 * Instant.parse throws if created_at is not a valid ISO-8601 timestamp.
 */
fun AttachmentReadDto.toDomain() =
    Attachment(
        id = uuidFrom(id),
        bucket = bucket,
        path = path,
        mime = mime,
        bytes = bytes,
        createdAt = Instant.parse(created_at)
    )

/**
 * profileId comes from the caller because Attachment has no owner field.
 */
fun Attachment.toDto(profileId: UUID) =
    AttachmentStoreDto(
        id = id.toString(),
        profile_id = profileId.toString(),
        bucket = bucket,
        path = path,
        mime = mime,
        bytes = bytes
    )
