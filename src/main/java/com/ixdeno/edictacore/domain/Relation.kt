/*
 * Links an active and a passive profile. partnerProfile looks up the current profile in AppStore
 * and returns the other side.
 */
package com.ixdeno.edictacore.domain

import com.ixdeno.edictacore.app.AppStore
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration

data class Relation(
    val id: UUID,
    val activeId: UUID,
    val passiveId: UUID,
    val createdAt: Instant,
    val status: RelationStatus,
    val terminationRequiresConfirmation: Boolean,
    val terminationRequestedAt: Instant?,
) {
    /**
     * Both conditions must hold: confirmation is required and at least 24 hours have passed, so a
     * relation created 23 hours ago gives false.
     */
    val terminationConfirmationEffective: Boolean
        get() = terminationRequiresConfirmation && (Clock.System.now() - createdAt) >= 24.toDuration(DurationUnit.HOURS)

    fun partnerProfile(): UUID {
        val me = AppStore.requireProfile().id
        // If the current id matches neither side, passiveId is returned.
        return if (passiveId == me) activeId else passiveId
    }
}
