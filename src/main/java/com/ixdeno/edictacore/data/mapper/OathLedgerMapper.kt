/*
 * Maps oath ledger entries in both directions. Reason and the optional source type go through
 * their enums and jsonValue, and dates and instants go through ISO strings.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.OathLedgerDto
import com.ixdeno.edictacore.domain.OathLedger
import com.ixdeno.edictacore.domain.OathReason
import com.ixdeno.edictacore.domain.OathSourceType
import kotlin.time.Instant
import kotlinx.datetime.LocalDate

/**
 * An unrecognised reason throws IllegalArgumentException naming the raw value, so one bad row
 * fails the whole mapping.
 */
fun OathLedgerDto.toDomain() = OathLedger(
    id = uuidFrom(id),
    profileId = uuidFrom(profile_id),
    amount = amount,
    reason = OathReason.from(reason)
        ?: throw IllegalArgumentException("Unknown OathReason value: '$reason'"),
    sourceType = source_type?.let {
        // A null source_type stays null, but a non-null value that OathSourceType.from rejects
        // throws.
        OathSourceType.from(it)
            ?: throw IllegalArgumentException("Unknown OathSourceType value: '$it'")
    },
    sourceId = source_id?.let { uuidFrom(it) },
    // effectiveDate arrives as ISO string "YYYY-MM-DD"
    effectiveDate = LocalDate.parse(effective_date),
    expiresAt = Instant.parse(expires_at),
    createdAt = Instant.parse(created_at)
)

fun OathLedger.toDto() = OathLedgerDto(
    id = id.toString(),
    profile_id = profileId.toString(),
    amount = amount,
    reason = reason.jsonValue,
    source_type = sourceType?.jsonValue,
    source_id = sourceId?.toString(),
    effective_date = effectiveDate.toString(),
    expires_at = expiresAt.toString(),
    created_at = createdAt.toString()
)
