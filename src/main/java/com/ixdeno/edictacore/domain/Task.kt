package com.ixdeno.edictacore.domain

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.util.generateProofCode
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Instant

data class Task(

    override val id: UUID,
    val relationId: UUID,

    var subject: String,
    var body: String?,
    var proofText: String? = null,
    override var status: TaskStatus,

    val createdAt: Instant,
    var updatedAt: Instant,
    var readAt: Instant?,

    var requiresPhoto: Boolean,
    var requiresCode: Boolean,

    var objectId: UUID? = null,
    var objectType: ObjectType? = null,
    var objectName: String? = null,

    // Task start semantics
    var startAfterSeen: Boolean,
    var maxDuration: Duration?,

    // Attachments
    val attachmentUrls: List<String> = emptyList(),

    // Proof attachments (images/videos)
    val proofUrls: List<String> = emptyList(),

    // Proof code (persisted, so clients can display it reliably)
    override var proofCode: String?,

    override val visibilityUntilStart: VisibilityUntilStartMode,

    // Optional scheduling (structural)
    override val schedule: Schedule,

    // Optional repetition (structural)
    override var repetition: Repetition

) : TaskLike {

    // The stored flag is accepted, but a Task never reports itself as published.
    override var isPublished: Boolean = false
        get() = false
        set(value) { field = value }

    /**
     * The getter ignores the stored field and always recomputes from startAt and deadline, so
     * assigning a value has no visible effect. Without a start it reports RUNNING even if there is
     * no deadline.
     */
    override var timingStatus: TaskTimingStatus = TaskTimingStatus.RUNNING
    set(value) { field = value }
    get() {
        val start = startAt ?: return TaskTimingStatus.RUNNING
        val now = Clock.System.now()

        val hasDeadline = deadline != null

        // A start equal to the current instant still counts as SCHEDULED; the task only runs once
        // now is past the start.
        return if (start >= now) TaskTimingStatus.SCHEDULED else {
            if(hasDeadline) TaskTimingStatus.RUNNING
            else TaskTimingStatus.RUNNING_NO_DEADLINE
        }
    }


    // Blockiert-Status abrufen
    override val blocked: Boolean
        get() = AppStore.isBlockedRelation(relationId)

    override val title: String get() = subject

    override val messageTemplate: String?
        get() {
            // Drive now/notification bodies from Task.body (or Task.proofText in review).
            val candidate = if (status == TaskStatus.REVIEW) proofText else body
            // Empty or whitespace-only text yields null instead of a blank message.
            return candidate.takeIf { !it.isNullOrBlank() }
        }

    override val messageArgs: Map<String, String>
        get() {
            val m = mutableMapOf<String, String>()

            // If a rule object was attached, expose its name as {rule}.
            if (objectType == ObjectType.RULE) {
                // The name is trimmed, and a blank or missing name adds no {rule} key.
                val name = objectName.orEmpty().trim()
                if (name.isNotBlank()) m["rule"] = name
            }

            return m
        }

    override val hasAttachments: Boolean
        get() {
            return when (status) {
                // Proof URLs count only in these states; in any other state only attachmentUrls
                // matter.
                TaskStatus.REVIEW, TaskStatus.APPROVED, TaskStatus.CLOSED, TaskStatus.REJECTED -> {
                    // In review/done states proof attachments count as well
                    attachmentUrls.isNotEmpty() || proofUrls.isNotEmpty()
                }
                else -> attachmentUrls.isNotEmpty()
            }
        }

    /**
     * Computed on every read and the stored field is never returned. Example: startAfterSeen
     * false, no startAt, updatedAt 10:00, maxDuration 30m gives 10:30. Because updatedAt is the
     * fallback base, changing it moves the deadline.
     */
    override var deadline: Instant? = null
        get() {
            return when(status){
                TaskStatus.SCHEDULE_INACTIVE, TaskStatus.SCHEDULE_ACTIVE -> null
                else -> {
                    println("###### Task.Deadline: StartAfterSeen: ${startAfterSeen}")
                    // If task awaits "first seen" start and is not YET active,
                    // deadline should be open/unknown to the client.
                    if (startAfterSeen && status != TaskStatus.ACTIVE) return null

                    // Deadline only exists once task is ACTIVE (or just activated).
                    if (status != TaskStatus.ACTIVE && status != TaskStatus.NEW) return null
                    val d = maxDuration ?: return null

                    // With startAfterSeen the deadline stays null until readAt is set, even when
                    // the task is ACTIVE.
                    val base = if (startAfterSeen) {
                        // Start has been consumed (first_seen) -> readAt is the real start marker.
                        readAt
                    } else {
                        // Normal: scheduled start if present, otherwise updatedAt
                        startAt ?: updatedAt
                    } ?: return null

                    return base + d
                }
            }
        }
        set(value) { field = value }

    /**
     * Strictly after the deadline, and only while ACTIVE; a NEW task with a computed deadline
     * never reports expired.
     */
    fun isExpired(): Boolean {
        val d = deadline ?: return false
        // Deadline is only "active" while the task is still ACTIVE.
        return status == TaskStatus.ACTIVE && Clock.System.now() > d
    }

    /**
     * Schedule statuses hide the start, which also makes timingStatus RUNNING and deadline null
     * for them.
     */
    override val startAt: Instant? get() {
        return when(status) {
            TaskStatus.SCHEDULE_ACTIVE, TaskStatus.SCHEDULE_INACTIVE -> null
            else -> schedule.startAt
        }

    }

    //******************************************************************************************************************
    //#### #### Companion ####               Erstellung Vorlage             ####
    //******************************************************************************************************************
    companion object {

        /**
         * Erstellt eine Task aus einer Bauanleitung
         */
        fun fromTemplate(
            template: TaskTemplate,
            relationId: UUID,
            status: TaskStatus,
            now: Instant
        ): Task {
            // copy() is called so the Task does not hold the template's own schedule and
            // repetition instances. A proof code is generated only when the template requires one.
            return Task(
                id = UUID.randomUUID(),
                relationId = relationId,

                // Inhalt kommt aus Template
                subject = template.subject,
                body = template.body,

                // Status ist explizit, NICHT aus Template ableitbar
                status = status,

                // Zeitstempel = Zuweisungsmoment
                createdAt = now,
                updatedAt = now,
                readAt = null,

                // Verhaltensregeln 1:1 aus Template
                requiresPhoto = template.requiresPhoto,
                requiresCode = template.requiresCode,

                objectId = null,
                objectType = null,
                objectName = null,

                startAfterSeen = template.startAfterSeen,
                maxDuration = template.maxDuration,

                // Dateien kommen NICHT aus Template
                attachmentUrls = emptyList(),
                proofUrls = emptyList(),

                // Beweiscode wird erst zugewiesen, nicht vorgegeben
                proofCode = if (template.requiresCode) generateProofCode() else null,

                visibilityUntilStart = template.visibilityUntilStart,
                schedule = template.schedule.copy(),
                repetition = template.repetition.copy(),

                proofText = null
            )
        }
    }
}
