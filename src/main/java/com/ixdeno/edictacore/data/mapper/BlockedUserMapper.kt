/*
 * Maps block records in both directions, turning id strings into UUIDs and created_at into an
 * Instant, and back again with toString.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.BlockedUserDto
import com.ixdeno.edictacore.domain.BlockedUser
import kotlin.time.Instant

/**
 * A malformed created_at makes Instant.parse throw.
 */
fun BlockedUserDto.toDomain(): BlockedUser {
    return BlockedUser(
        blockerId = uuidFrom(blocker_id),
        blockedId = uuidFrom(blocked_id),
        createdAt = kotlin.time.Instant.parse(created_at)
    )
}

fun BlockedUser.toDto(): BlockedUserDto {
    return BlockedUserDto(
        blocker_id = blockerId.toString(),
        blocked_id = blockedId.toString(),
        created_at = createdAt.toString()
    )
}
