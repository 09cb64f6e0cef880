/*
 * Immutable snapshot of one profile's three counters, update time and optional rank.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant

data class ProfileBalance(
    val profileId: UUID,
    val oath: Int,
    val marks: Int,
    val favor: Int,
    val updatedAt: Instant,
    val rank: Int? = null
)
