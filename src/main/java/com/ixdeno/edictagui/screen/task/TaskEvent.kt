/*
 * Describes every input a task editing screen can send: data classes each carry one new value for
 * a single form field, and data-less objects signal actions such as suggesting, saving or updating
 * a task or template, or cancelling.
 */
package com.ixdeno.edictagui.screen.task

import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Instant

/**
 * Being sealed, a `when` over TaskEvent can be exhaustive without an else branch, so adding a
 * subtype makes every such `when` fail to compile until it handles the new case.
 */
sealed interface TaskEvent {

    data class SubjectChanged(val value: String) : TaskEvent

    data class BodyChanged(val value: String) : TaskEvent

    data class VisibilityUntilStartChanged(val value: String) : TaskEvent

    data class RepeatTypeChanged(val value: String) : TaskEvent

    data class IntervalChanged(val value: Int) : TaskEvent

    data class RepetitionsChanged(val value: Int) : TaskEvent

    data class StartAtChanged(val value: Instant?) : TaskEvent

    data class MonthDayChanged(val value: Int) : TaskEvent

    data class WeekDaysChanged(val value: List<Int>) : TaskEvent

    data class CategoryChanged(val value: UUID?) : TaskEvent

    data class RequiresPhotoChanged(val value: Boolean) : TaskEvent

    data class RequiresCodeChanged(val value: Boolean) : TaskEvent

    data class StartAfterSeenChanged(val value: Boolean) : TaskEvent

    data class StartRandomChanged(val value: Boolean) : TaskEvent

    data class IsPublishedChanged(val value: Boolean) : TaskEvent

    data class MaxDurationChanged(val value: Duration?) : TaskEvent

    data class StartEndChanged(val value: Instant?) : TaskEvent

    /**
     * Both URL lists travel in one event, so a handler receives the added and deleted sets
     * together in a single update.
     */
    data class PhotosGridChanged(
        val pendingAddedPhotoUrls: List<String>,
        val pendingDeletedPhotoUrls: List<String>
    ) : TaskEvent

    /**
     * The commands are singletons with no payload, so a handler matches them by type alone.
     */
    object Suggest : TaskEvent

    object UpdateSuggestion : TaskEvent

    object SaveTask : TaskEvent

    object SaveTemplate : TaskEvent

    object UpdateTask : TaskEvent

    object UpdateTemplate : TaskEvent

    object Cancel : TaskEvent

}
