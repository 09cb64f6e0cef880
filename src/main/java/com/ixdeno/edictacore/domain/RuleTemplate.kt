/*
 * Holds a reusable rule definition that also serves as a RuleLike, with subject and body exposed
 * as title and description. Two factories build new templates by copying another template or a
 * Rule. Each factory keeps the content, the requirement flags, the timing settings, and copies of
 * the schedule and repetition values, but resets identity and per-instance data.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Instant

/**
 * Only the subject, body, requirement flags and published flag can be edited in place. The id,
 * category, creation time, attachments and scheduling values are fixed once built.
 */
data class RuleTemplate(
    override val id: UUID,

    val categoryId: UUID?,
    var subject: String,
    var body: String?,

    val createdAt: Instant,

    var requiresPhoto: Boolean,
    var requiresCode: Boolean,
    override var isPublished: Boolean,

    val attachmentUrls: List<String> = emptyList(),
    val startAfterSeen: Boolean,
    val maxDuration: Duration?,
    override val visibilityUntilStart: VisibilityUntilStartMode,
    override val schedule: Schedule,
    override val repetition: Repetition,
    val repeatLastScheduled: Instant?
) : RuleLike {

    override val title: String
        get() = subject

    override val description: String?
        get() = body

    /**
     * True as soon as the list holds a single URL; an empty list gives false.
     */
    override val hasAttachments: Boolean
        get() = attachmentUrls.isNotEmpty()

    /**
     * A template has no breaches, so it always reports zero.
     */
    override val breachesCount: Int
        get() = 0

    companion object {
        /**
         * The copy gets a fresh id and creation time, and drops its category, attachments and last
         * scheduled instant. The schedule value is a data-class copy, so its var fields can
         * change without touching the source.
         */
        fun fromTemplate(template: RuleTemplate, published: Boolean): RuleTemplate {
            return RuleTemplate(
                id = UUID.randomUUID(),
                subject = template.subject,
                body = template.body,
                requiresPhoto = template.requiresPhoto,
                requiresCode = template.requiresCode,
                createdAt = Clock.System.now(),
                isPublished = published,
                startAfterSeen = template.startAfterSeen,
                maxDuration = template.maxDuration,
                visibilityUntilStart = template.visibilityUntilStart,
                schedule = template.schedule.copy(),
                repetition = template.repetition.copy(),
                repeatLastScheduled = null,
                categoryId = null,
                attachmentUrls = emptyList(),
            )
        }

        /**
         * Resets the same fields as fromTemplate, but the result always starts unpublished because
         * Rule supplies no published choice.
         */
        fun fromRule(rule: Rule): RuleTemplate {
            return RuleTemplate(
                id = UUID.randomUUID(),
                subject = rule.subject,
                body = rule.body,
                requiresPhoto = rule.requiresPhoto,
                requiresCode = rule.requiresCode,
                createdAt = Clock.System.now(),
                isPublished = false,
                startAfterSeen = rule.startAfterSeen,
                maxDuration = rule.maxDuration,
                visibilityUntilStart = rule.visibilityUntilStart,
                schedule = rule.schedule.copy(),
                repetition = rule.repetition.copy(),
                repeatLastScheduled = null,
                categoryId = null,
                attachmentUrls = emptyList(),
            )
        }
    }
}
