package com.ixdeno.zalratia

import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.usecase.TasksUseCase
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlin.time.toKotlinInstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the tasks' dates and states rest on: next scheduled date, spread of repetitions, deadline and expiry. */
class TaskRulesTest {
    private fun at(local: String): Instant = LocalDateTime.parse(local).atZone(ZoneId.systemDefault()).toInstant().toKotlinInstant()

    private fun task(
        status: TaskStatus = TaskStatus.ACTIVE, updatedAt: Instant = Clock.System.now(), readAt: Instant? = null,
        startAfterSeen: Boolean = false, maxDuration: Duration? = null, startAt: Instant? = null, repetition: Repetition = Repetition(),
    ) = Task(
        id = UUID.randomUUID(), relationId = UUID.randomUUID(), subject = "Task", body = null, status = status,
        createdAt = updatedAt, updatedAt = updatedAt, readAt = readAt, requiresPhoto = false, requiresCode = false,
        startAfterSeen = startAfterSeen, maxDuration = maxDuration, proofCode = null,
        visibilityUntilStart = VisibilityUntilStartMode.VISIBLE, schedule = Schedule(startAt = startAt), repetition = repetition,
    )

    /** TasksUseCase's next date of a schedule after [baseline] (the maintenance's computeNextRecurrence). */
    private fun next(type: RepeatType, baseline: String, startAt: String, interval: Int = 1, weekdays: List<Int> = emptyList(), monthday: Int = 1): Instant? {
        val schedule = task(startAt = at(startAt), repetition = Repetition(type, interval, weekdays, monthday))
        val compute = TasksUseCase::class.java.getDeclaredMethod(
            "computeNextRecurrence", Task::class.java, Instant::class.java, Instant::class.java, RepeatType::class.java, Int::class.javaPrimitiveType,
        ).apply { isAccessible = true }
        return compute.invoke(TasksUseCase(), schedule, at(baseline), at(startAt), type, interval) as Instant?
    }

    @Test
    fun theNextScheduledDateFollowsTheTimePlanAtTheStartsTimeOfDay() {
        // Every second day, at the start's 08:00 whatever the baseline's time.
        assertEquals(at("2025-03-05T08:00"), next(RepeatType.DAILY, "2025-03-03T21:00", "2025-03-01T08:00", interval = 2))
        // Weekly (0 is Sunday): the earliest chosen day after the baseline, a Monday; its own weekday is a week ahead.
        assertEquals(at("2025-03-09T08:00"), next(RepeatType.WEEKLY, "2025-03-03T08:00", "2025-03-03T08:00", weekdays = listOf(1, 0)))
        assertEquals(at("2025-03-05T08:00"), next(RepeatType.WEEKLY, "2025-03-03T08:00", "2025-03-03T08:00", weekdays = listOf(5, 3)))
        assertNull(next(RepeatType.WEEKLY, "2025-03-03T08:00", "2025-03-03T08:00"))
        // Every second week: a day left in the baseline's week (Monday to Sunday) comes first, else the chosen days two weeks on.
        assertEquals(at("2025-03-09T08:00"), next(RepeatType.WEEKLY, "2025-03-03T08:00", "2025-03-03T08:00", interval = 2, weekdays = listOf(1, 0)))
        assertEquals(at("2025-03-17T08:00"), next(RepeatType.WEEKLY, "2025-03-05T08:00", "2025-03-03T08:00", interval = 2, weekdays = listOf(1, 3)))
        // Monthly on the 31st: April's last day, then May 31st again (the clamp does not stick).
        assertEquals(at("2025-04-30T08:00"), next(RepeatType.MONTHLY, "2025-03-31T08:00", "2025-01-31T08:00", monthday = 31))
        assertEquals(at("2025-05-31T08:00"), next(RepeatType.MONTHLY, "2025-04-30T08:00", "2025-01-31T08:00", monthday = 31))
    }

    @Test
    fun repetitionsAreSpreadOverTheTimespanAcrossMidnight() {
        val even = Schedule(startAt = at("2025-03-03T22:00"), startEnd = at("2025-03-03T06:00"), repetitions = 4)
        val starts = even.generateRepetitions()
        assertEquals(8.hours, even.startEnd!! - even.startAt!!)
        assertEquals(listOf(60, 180, 300, 420).map { even.startAt!! + it.minutes }, starts)

        val random = Schedule(startAt = at("2025-03-03T22:00"), startEnd = at("2025-03-03T06:00"), repetitions = 4, startRandom = true)
        random.generateRepetitions().forEachIndexed { slot, start ->
            assertTrue(start - random.startAt!! in (slot * 120).minutes..<((slot + 1) * 120).minutes)
        }
    }

    @Test
    fun aTaskExpiresOnlyWhenActiveAndPastItsTimeLimit() {
        val twoHoursAgo = Clock.System.now() - 2.hours
        val started = task(updatedAt = twoHoursAgo, maxDuration = 1.hours)
        assertEquals(twoHoursAgo + 1.hours, started.deadline)
        assertTrue(started.isExpired())
        assertFalse(task(status = TaskStatus.NEW, updatedAt = twoHoursAgo, maxDuration = 1.hours).isExpired())
        assertFalse(task(updatedAt = twoHoursAgo, maxDuration = 3.hours).isExpired())
        // Timed from being seen: no deadline before, and an hour from then after.
        assertNull(task(updatedAt = twoHoursAgo, startAfterSeen = true, maxDuration = 1.hours).deadline)
        assertFalse(task(updatedAt = twoHoursAgo, readAt = Clock.System.now() - 30.minutes, startAfterSeen = true, maxDuration = 1.hours).isExpired())
        assertNull(task(status = TaskStatus.SCHEDULE_ACTIVE, updatedAt = twoHoursAgo, maxDuration = 1.hours).deadline)
    }
}
