/*
 * Holds a reusable task blueprint that satisfies TaskLike, so it can be handled where tasks are
 * expected. Properties that only make sense for a running task are pinned: startAt is always null,
 * status reads NEW and timingStatus reads RUNNING, while title and messageTemplate are read live
 * from subject and body. The companion factories build new templates from a Task or from another
 * template. Each result gets a new random id, the current time, no category and a cleared
 * repeatLastScheduled.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Instant

/**
 * A reusable task template (Vorlage).
 * Templates are either private or published; they act as blueprints for Tasks.
 */
data class TaskTemplate(
    override val id: UUID,
    val categoryId: UUID?,
    var subject: String,
    var body: String?,
    val createdAt: Instant,
    var requiresPhoto: Boolean,
    var requiresCode: Boolean,
    override var isPublished: Boolean,
    val attachmentUrls: List<String> = emptyList(),
    val maxDuration: Duration?,
    var startAfterSeen: Boolean,
    override val visibilityUntilStart: VisibilityUntilStartMode,
    override val schedule: Schedule,
    override val repetition: Repetition,
    val repeatLastScheduled: Instant?
) : TaskLike {

    /**
     * Declared in the class body, so deadline and proofCode are left out of the data-class equals,
     * hashCode, copy and toString.
     */
    override var deadline: Instant? = null
    /**
     * A template has no start time of its own; timing comes from schedule.
     */
    override val startAt: Instant? get() = null
    override var proofCode: String? = null

    // Stored values are accepted but a template always reports NEW / RUNNING
    override var status: TaskStatus = TaskStatus.NEW
        get() = TaskStatus.NEW
    override var timingStatus: TaskTimingStatus = TaskTimingStatus.RUNNING
        get() = TaskTimingStatus.RUNNING

    override val title: String get() = subject
    override val messageTemplate: String? get() = body
    override val messageArgs: Map<String, String> get() = emptyMap()
    /**
     * Recomputed on each read; an empty attachmentUrls list gives false.
     */
    override val hasAttachments: Boolean get() = attachmentUrls.isNotEmpty()

    companion object {
        // Copies a task's content into a new template that always starts unpublished.
        fun fromTask(task: Task) = TaskTemplate(
            id = UUID.randomUUID(),
            categoryId = null,
            subject = task.subject,
            body = task.body,
            createdAt = Clock.System.now(),
            requiresPhoto = task.requiresPhoto,
            requiresCode = task.requiresCode,
            isPublished = false,
            maxDuration = task.maxDuration,
            startAfterSeen = task.startAfterSeen,
            visibilityUntilStart = task.visibilityUntilStart,
            schedule = task.schedule.copy(),
            repetition = task.repetition.copy(),
            repeatLastScheduled = null
        )

        // Duplicates a template; the copy's publication state comes from published, not from the
        // source.
        fun fromTemplate(template: TaskTemplate, published: Boolean) = TaskTemplate(
            id = UUID.randomUUID(),
            categoryId = null,
            subject = template.subject,
            body = template.body,
            createdAt = Clock.System.now(),
            requiresPhoto = template.requiresPhoto,
            requiresCode = template.requiresCode,
            isPublished = published,
            maxDuration = template.maxDuration,
            startAfterSeen = template.startAfterSeen,
            visibilityUntilStart = template.visibilityUntilStart,
            schedule = template.schedule.copy(),
            repetition = template.repetition.copy(),
            repeatLastScheduled = null
        )
    }
}
