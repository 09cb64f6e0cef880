/*
 * Lets a reusable template stand in wherever a PunishmentLike is expected. Title and description
 * read subject and body, startAt is always null, and hasAttachments follows attachmentUrls.
 * Status, timing status and proof code have fixed getters. Both companion factories build a fresh
 * copy with a random id, no category and the current time as createdAt. fromPunishment always
 * produces an unpublished template, while fromTemplate takes the published flag from its caller.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Instant

data class PunishmentTemplate(
    override val id: UUID,
    val categoryId: UUID?,
    var subject: String,
    var body: String?,
    val createdAt: Instant,
    var requiresPhoto: Boolean,
    var requiresCode: Boolean,
    override var isPublished: Boolean,
    val attachmentUrls: List<String> = emptyList(),
    override val visibilityUntilStart: VisibilityUntilStartMode,
    override val schedule: Schedule,
) : PunishmentLike {
    override val title: String
        get() = subject
    override val description: String?
        get() = body
    override val startAt: Instant?
        get() = null
    override val hasAttachments: Boolean
        get() = attachmentUrls.isNotEmpty()

    // A template always reports the initial state, whatever was assigned.
    override var status: PunishmentStatus = PunishmentStatus.NEW
        get() = PunishmentStatus.NEW
    /**
     * The getter ignores the backing field, so any value assigned here is never read back.
     */
    override var timingStatus: PunishmentTimingStatus = PunishmentTimingStatus.RUNNING_NO_DEADLINE
        get() = PunishmentTimingStatus.RUNNING_NO_DEADLINE
    /**
     * Reads as null even after a code has been assigned.
     */
    override var proofCode: String? = null
        get() = null

    companion object {
        /**
         * attachmentUrls is not passed, so the copy starts empty and hasAttachments is false.
         */
        fun fromPunishment(punishment: Punishment) = PunishmentTemplate(
            id = UUID.randomUUID(),
            categoryId = null,
            subject = punishment.subject,
            body = punishment.body,
            createdAt = Clock.System.now(),
            requiresPhoto = punishment.requiresPhoto,
            requiresCode = punishment.requiresCode,
            isPublished = false,
            visibilityUntilStart = punishment.visibilityUntilStart,
            schedule = punishment.schedule
        )

        /**
         * The source template's attachment URLs are not carried over either.
         */
        fun fromTemplate(template: PunishmentTemplate, published: Boolean) = PunishmentTemplate(
            id = UUID.randomUUID(),
            categoryId = null,
            subject = template.subject,
            body = template.body,
            createdAt = Clock.System.now(),
            requiresPhoto = template.requiresPhoto,
            requiresCode = template.requiresCode,
            isPublished = published,
            visibilityUntilStart = template.visibilityUntilStart,
            schedule = template.schedule
        )
    }
}
