/*
 * Records one amount for a profile with its reason, an optional source kind and id, the calendar
 * day it counts for and its expiry instant.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant
import kotlinx.datetime.LocalDate

data class OathLedger(
    val id: UUID,
    val profileId: UUID,
    val amount: Int,
    val reason: OathReason,
    val sourceType: OathSourceType?,
    val sourceId: UUID?,
    val effectiveDate: LocalDate,
    val expiresAt: Instant,
    val createdAt: Instant,
)
