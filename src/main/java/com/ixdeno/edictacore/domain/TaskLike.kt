/*
 * Describes a task: its identity, schedule, repetition, message template and mutable state
 * (status, timing status, deadline, proof code and publication flag). The default getters forward
 * to schedule and repetition, so implementers supply those two objects, and blocked stays false
 * unless overridden.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant

interface TaskLike {
    val id: UUID
    val visibilityUntilStart: VisibilityUntilStartMode
    val title: String
    val schedule: Schedule
    val repetition: Repetition
    var status: TaskStatus
    var timingStatus: TaskTimingStatus
    var deadline: Instant?
    val hasAttachments: Boolean
    val startAt: Instant?
    val blocked: Boolean get() = false
    val startEndRawValue: Instant? get() = schedule.startEnd
    /**
     * Raw schedule value; startAt above is a separate member that each implementation defines.
     */
    val startAtRawValue: Instant? get() = schedule.startAt
    val repetitions: Int get() = schedule.repetitions
    val startRandom: Boolean get() = schedule.startRandom
    val repeatType: RepeatType get() = repetition.repeatType
    val interval: Int get() = repetition.interval
    val weekDays: List<Int> get() = repetition.weekdays
    val monthDay: Int get() = repetition.monthday
    val messageTemplate: String?
    val messageArgs: Map<String, String>
    var proofCode: String?
    var isPublished: Boolean
}
