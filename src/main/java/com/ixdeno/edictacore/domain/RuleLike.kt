/*
 * Describes what any rule-shaped item exposes: identity, text, breach count, flags, publication
 * state, and the schedule and repetition it runs on, with flat scheduling properties derived from
 * those two objects.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant

/**
 * The derived properties below read through schedule and repetition on every access and never keep
 * their own copy.
 */
interface RuleLike {
    val id: UUID
    val title: String
    val description: String?
    val breachesCount: Int
    val hasAttachments: Boolean
    /**
     * False unless an implementer overrides this getter.
     */
    val blocked: Boolean
        get() = false
    /**
     * Declared mutable, so each implementer must accept writes, even if its getter ignores them.
     */
    var isPublished: Boolean
    val visibilityUntilStart: VisibilityUntilStartMode
    val schedule: Schedule
    val repetition: Repetition

    val startAtRawValue: Instant?
        get() = schedule.startAt

    val startEndRawValue: Instant?
        get() = schedule.startEnd

    val repetitions: Int
        get() = schedule.repetitions

    val startRandom: Boolean
        get() = schedule.startRandom

    val repeatType: RepeatType
        get() = repetition.repeatType

    val interval: Int
        get() = repetition.interval

    val weekDays: List<Int>
        get() = repetition.weekdays

    val monthDay: Int
        get() = repetition.monthday
}
