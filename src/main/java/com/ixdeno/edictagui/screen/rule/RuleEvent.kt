/*
 * Models input as one closed set of events: data classes that each carry a single field's new
 * value, and singleton objects that stand for actions with no payload.
 */
package com.ixdeno.edictagui.screen.rule

import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Instant

/**
 * Being sealed, RuleEvent lets exhaustive `when` expressions omit an else branch, so any new
 * subtype must be handled wherever such a `when` exists.
 */
sealed interface RuleEvent {
    data class SubjectChanged(val value: String) : RuleEvent
    data class BodyChanged(val value: String) : RuleEvent
    /**
     * Unlike the other change events, this one carries two lists, pending additions and pending
     * deletions, rather than one new value.
     */
    data class PhotosGridChanged(val pendingAddedPhotoUrls: List<String>, val pendingDeletedPhotoUrls: List<String>) : RuleEvent
    data class IsPublishedChanged(val value: Boolean) : RuleEvent
    data class IsActivatedChanged(val value: Boolean) : RuleEvent
    data class RepetitionsChanged(val value: Int) : RuleEvent
    /**
     * Null is an allowed payload here and in the Instant and Duration events below.
     */
    data class CategoryChanged(val value: UUID?) : RuleEvent
    data class StartEndChanged(val value: Instant?) : RuleEvent
    data class StartAtChanged(val value: Instant?) : RuleEvent
    data class IntervalChanged(val value: Int) : RuleEvent
    data class WeekDaysChanged(val value: List<Int>) : RuleEvent
    data class MonthDayChanged(val value: Int) : RuleEvent
    data class RepeatTypeChanged(val value: String) : RuleEvent
    data class StartRandomChanged(val value: Boolean) : RuleEvent
    data class StartAfterSeenChanged(val value: Boolean) : RuleEvent
    data class VisibilityUntilStartChanged(val value: String) : RuleEvent
    data class MaxDurationChanged(val value: Duration?) : RuleEvent
    data class RequiresCodeChanged(val value: Boolean) : RuleEvent
    data class RequiresPhotoChanged(val value: Boolean) : RuleEvent
    /**
     * The remaining events are singleton objects with no data, so equality checks are identity
     * checks.
     */
    object Suggest : RuleEvent
    object SaveRule : RuleEvent
    object UpdateRule : RuleEvent
    object SaveTemplate : RuleEvent
    object UpdateTemplate : RuleEvent
    object Cancel : RuleEvent
    object UpdateSuggestion : RuleEvent
}
