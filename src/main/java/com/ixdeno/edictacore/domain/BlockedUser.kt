/*
 * Records that one user blocked another, and when the block was created.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant

data class BlockedUser(
    val blockerId: UUID,
    val blockedId: UUID,
    val createdAt: Instant,
)
