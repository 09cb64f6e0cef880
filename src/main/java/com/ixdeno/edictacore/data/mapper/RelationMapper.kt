/*
 * Converts relations, which link an active and a passive profile id, between the wire form and the
 * domain Relation. Ids and timestamps are parsed on read and printed with toString on write.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.RelationDto
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RelationStatus
import kotlin.time.Instant

/**
 * A status that RelationStatus.from does not recognise fails checkNotNull with
 * IllegalStateException, unlike the IllegalArgumentException the profile mapper raises.
 * termination_requested_at stays null when absent.
 */
fun RelationDto.toDomain() = Relation(
    id = uuidFrom(id),
    activeId = uuidFrom(active_id),
    passiveId = uuidFrom(passive_id),
    createdAt = Instant.parse(created_at),
    status = checkNotNull(RelationStatus.from(status)) { "Unknown relation status: $status" },
    terminationRequiresConfirmation = termination_requires_confirmation,
    terminationRequestedAt = termination_requested_at?.let { Instant.parse(it) },
)

fun Relation.toDto() = RelationDto(
    id = id.toString(),
    active_id = activeId.toString(),
    passive_id = passiveId.toString(),
    created_at = createdAt.toString(),
    status = status.jsonValue,
    termination_requires_confirmation = terminationRequiresConfirmation,
    termination_requested_at = terminationRequestedAt?.toString(),
)
