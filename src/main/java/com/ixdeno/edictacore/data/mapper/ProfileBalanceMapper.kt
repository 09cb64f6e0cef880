/*
 * Copies profile balances between DTO and domain unchanged, apart from converting profile_id to a
 * UUID and updated_at to an Instant.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.ProfileBalanceDto
import com.ixdeno.edictacore.domain.ProfileBalance
import kotlin.time.Instant

fun ProfileBalanceDto.toDomain(): ProfileBalance = ProfileBalance(
    profileId = uuidFrom(profile_id),
    oath = oath,
    marks = marks,
    favor = favor,
    updatedAt = Instant.parse(updated_at)
)

fun ProfileBalance.toDto(): ProfileBalanceDto = ProfileBalanceDto(
    profile_id = profileId.toString(),
    oath = oath,
    marks = marks,
    favor = favor,
    updated_at = updatedAt.toString()
)
