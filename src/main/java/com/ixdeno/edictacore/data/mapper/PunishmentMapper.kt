/*
 * Maps punishments between the string-based wire form and the domain Punishment, with title
 * travelling as subject. The flat start_at, start_end, repetitions and start_random fields are
 * gathered into one Schedule object on read and flattened back out of it on write.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.PunishmentDto
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentStatus
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import kotlin.time.Instant

/**
 * Unlike the profile mapper, unknown enum text does not fail here. An unrecognised status falls
 * back to ACTIVE, and a missing or unrecognised visibility mode falls back to VISIBLE. created_at
 * and updated_at are required, so a malformed value makes Instant.parse throw.
 */
fun PunishmentDto.toDomain() = Punishment(
    id = uuidFrom(id),
    relationId = uuidFrom(relation_id),
    subject = title,
    body = body,
    proofText = proof_text,
    status = PunishmentStatus.from(status) ?: PunishmentStatus.ACTIVE,
    createdAt = Instant.parse(created_at),
    updatedAt = Instant.parse(updated_at),
    requiresPhoto = requires_photo,
    requiresCode = requires_code,
    proofCode = proof_code,
    visibilityUntilStart = visibility_until_start?.let { VisibilityUntilStartMode.from(it) }
        ?: VisibilityUntilStartMode.VISIBLE,

    schedule = Schedule().apply {
        startAt = start_at?.let { Instant.parse(it) }
        startEnd = start_end?.let { Instant.parse(it) }
        // The qualified receiver reads the DTO field; inside apply, the bare name refers to the
        // Schedule's own repetitions. A missing value becomes 1.
        repetitions = this@toDomain.repetitions ?: 1
        startRandom = start_random
    },
)

/**
 * Because a null repetitions reads in as 1, a punishment that is read and then written back sends
 * 1 rather than null.
 */
fun Punishment.toDto() = PunishmentDto(
    id = id.toString(),
    relation_id = relationId.toString(),
    title = subject,
    body = body,
    proof_text = proofText,
    status = status.jsonValue,
    created_at = createdAt.toString(),
    updated_at = updatedAt.toString(),
    requires_photo = requiresPhoto,
    requires_code = requiresCode,
    proof_code = proofCode,
    visibility_until_start = visibilityUntilStart.jsonValue,
    start_at = schedule.startAt?.toString(),
    start_end = schedule.startEnd?.toString(),
    repetitions = schedule.repetitions,
    start_random = schedule.startRandom,
)
