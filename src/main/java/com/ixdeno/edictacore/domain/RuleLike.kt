package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant

/**
 * The derived properties below read through repetition and schedule on every access and never keep
 * their own copy.
 */
interface RuleLike {
    val id: UUID
    val title: String
    val description: String?
    val breachesCount: Int
    val hasAttachments: Boolean
    /**
     * Defaults to false, so only implementers that override it can be blocked.
     */
    val blocked: Boolean
        get() = false
    var isPublished: Boolean
    val visibilityUntilStart: VisibilityUntilStartMode
    val repetition: Schedule
    val schedule: Repetition

    val startAtRawValue: Instant?
        get() = repetition.startAt

    val startEndRawValue: Instant?
        get() = repetition.startEnd

    val repetitions: Int
        get() = repetition.repetitions

    val startRandom: Boolean
        get() = repetition.startRandom

    val repeatType: RepeatType
        get() = schedule.repeatType

    val interval: Int
        get() = schedule.interval

    val weekDays: List<Int>
        get() = schedule.weekdays

    val monthDay: Int
        get() = schedule.monthday
}
