/*
 * Models one punishment tied to a relation, with most PunishmentLike values worked out on each
 * read rather than stored. Title and description come from the subject, body or proof text,
 * depending on status. Timing compares the schedule's start with the current clock, and blocked
 * asks the shared AppStore. The companion factory builds a new instance from a PunishmentTemplate
 * at a given moment.
 */
package com.ixdeno.edictacore.domain

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.util.generateProofCode
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Instant

data class Punishment(
    override val id: UUID,
    val relationId: UUID,
    var subject: String,
    var body: String?,
    var proofText: String? = null,
    override var status: PunishmentStatus,
    val createdAt: Instant,
    var updatedAt: Instant,
    var requiresPhoto: Boolean,
    var requiresCode: Boolean,
    val attachmentUrls: List<String> = emptyList(),
    val proofUrls: List<String> = emptyList(),
    override var proofCode: String?,
    override val visibilityUntilStart: VisibilityUntilStartMode,
    override val schedule: Schedule
) : PunishmentLike {
    // The stored value is kept, but a punishment always reports itself as unpublished.
    override var isPublished: Boolean = false
        get() = false

    /**
     * The subject is exposed unchanged as the title.
     */
    override val title: String
        get() = subject

    /**
     * While in REVIEW the submitted proof text is shown instead of the body; a null source in
     * either case yields an empty string.
     */
    override val description: String
        get() = if (status == PunishmentStatus.REVIEW) proofText.orEmpty() else body.orEmpty()

    /**
     * Assignments only reach the backing field; every read recomputes from startAt and the current
     * time.
     */
    override var timingStatus: PunishmentTimingStatus = PunishmentTimingStatus.RUNNING_NO_DEADLINE
        get() {
            val start = startAt
            return when {
                start == null -> PunishmentTimingStatus.RUNNING_NO_DEADLINE
                // A start equal to or after now counts as scheduled, for example one an hour
                // ahead; a start already in the past falls through to running.
                start >= Clock.System.now() -> PunishmentTimingStatus.SCHEDULED
                else -> PunishmentTimingStatus.RUNNING_NO_DEADLINE
            }
        }

    /**
     * Looked up in the global AppStore on every read, so the result can change without this object
     * changing.
     */
    override val blocked: Boolean
        get() = AppStore.isBlockedRelation(relationId)

    override val startAt: Instant?
        get() = schedule.startAt

    /**
     * Proof URLs only count once proof can exist; an ACTIVE punishment with only proof URLs
     * reports false.
     */
    override val hasAttachments: Boolean
        get() = if (status in setOf(
                PunishmentStatus.REVIEW,
                PunishmentStatus.APPROVED,
                PunishmentStatus.CLOSED,
                PunishmentStatus.REJECTED
            )
        ) {
            attachmentUrls.isNotEmpty() || proofUrls.isNotEmpty()
        } else {
            attachmentUrls.isNotEmpty()
        }

    companion object {
        /**
         * Gives a fresh random id, sets createdAt and updatedAt both to now, and generates a proof
         * code only when the template requires one; proof text and both URL lists stay empty.
         */
        fun fromTemplate(
            template: PunishmentTemplate,
            relationId: UUID,
            status: PunishmentStatus,
            now: Instant
        ): Punishment =
            Punishment(
                id = UUID.randomUUID(),
                relationId = relationId,
                subject = template.subject,
                body = template.body,
                status = status,
                createdAt = now,
                updatedAt = now,
                requiresPhoto = template.requiresPhoto,
                requiresCode = template.requiresCode,
                proofCode = if (template.requiresCode) generateProofCode() else null,
                visibilityUntilStart = template.visibilityUntilStart,
                schedule = template.schedule
            )
    }
}
