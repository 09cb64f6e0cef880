/*
 * Shared contract for punishment-like items; the default members read raw start, end, repetitions
 * and random-start values straight from schedule, and blocked defaults to false.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant

interface PunishmentLike {
    val id: UUID
    var status: PunishmentStatus
    var proofCode: String?
    var isPublished: Boolean
    val visibilityUntilStart: VisibilityUntilStartMode
    val schedule: Schedule
    val title: String
    val description: String?
    val startAt: Instant?
    val startAtRawValue: Instant? get() = schedule.startAt
    val startEndRawValue: Instant? get() = schedule.startEnd
    val repetitions: Int get() = schedule.repetitions
    val startRandom: Boolean get() = schedule.startRandom
    var timingStatus: PunishmentTimingStatus
    val hasAttachments: Boolean
    /**
     * Punishment overrides this with a live lookup.
     */
    val blocked: Boolean get() = false
}
