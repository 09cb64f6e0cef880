package com.ixdeno.edictacore.domain

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.sync.SyncState
import com.ixdeno.edictacore.data.sync.SyncableEntity
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Instant

/**
 * A new rule counts as synced unless another syncState is passed. Archiving time stays null until
 * set.
 */
data class Rule(
    override val id: UUID,
    val relationId: UUID,
    var subject: String,
    var body: String?,
    var breaches: Int,
    var status: RuleStatus,
    val createdAt: Instant,
    var archivedAt: Instant? = null,
    var updatedAt: Instant,
    var requiresPhoto: Boolean,
    var requiresCode: Boolean,
    var startAfterSeen: Boolean,
    var maxDuration: Duration?,
    val attachmentUrls: List<String> = emptyList(),
    override val visibilityUntilStart: VisibilityUntilStartMode,
    override val schedule: Schedule,
    override val repetition: Repetition,
    val repeatLastScheduled: Instant?,
    override var syncState: SyncState = SyncState.SYNCED,
) : RuleLike, SyncableEntity {
    // The stored value is kept, but a rule is always reported as not published.
    override var isPublished: Boolean = false
        get() = false
    override var onChanged: (() -> Unit)? = null

    override val title: String
        get() = subject

    override val description: String?
        get() = body

    override val breachesCount: Int
        get() = breaches

    override val hasAttachments: Boolean
        get() = attachmentUrls.isNotEmpty()

    /**
     * Looked up in AppStore on every read rather than stored, so it follows the relation's current
     * blocked state.
     */
    override val blocked: Boolean
        get() = AppStore.isBlockedRelation(relationId)

    companion object {
        // Builds a fresh rule with a new random id, zero breaches, no attachments and no last
        // scheduled repeat. createdAt and updatedAt both take now. schedule and repetition are
        // copied, so the rule does not share those objects with the template.
        fun fromTemplate(
            template: RuleTemplate,
            relationId: UUID,
            status: RuleStatus,
            now: Instant,
        ): Rule = Rule(
            id = UUID.randomUUID(),
            relationId = relationId,
            subject = template.subject,
            body = template.body,
            breaches = 0,
            status = status,
            createdAt = now,
            updatedAt = now,
            requiresPhoto = template.requiresPhoto,
            requiresCode = template.requiresCode,
            startAfterSeen = template.startAfterSeen,
            maxDuration = template.maxDuration,
            visibilityUntilStart = template.visibilityUntilStart,
            schedule = template.schedule.copy(),
            repetition = template.repetition.copy(),
            repeatLastScheduled = null,
        )
    }
}
