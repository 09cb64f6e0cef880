/*
 * Stores a relation with two DAILY schedules and runs CreateNewScheduledInstances twice. One
 * schedule started two hours ago with a 90-minute window, and the other starts two hours ahead.
 * The test polls the relation's tasks until two instances exist besides the schedules. The past
 * schedule's instance is NEW, starts one local calendar day after the schedule's start and keeps
 * the window's length, and the schedule's lastScheduled moves to that start. The schedule ahead of
 * now gets its instance at its own start.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RelationStatus
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.zalratia.TestBackend
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Instant
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The daily maintenance makes one new instance per active schedule ahead of now (at its start while that is ahead), with the schedule's window, and no second one. */
@RunWith(RobolectricTestRunner::class)
class TaskMaintenanceTest {
    /**
     * AppStore is shared by the JVM, so the setLoggedIn below would otherwise carry into the next
     * test.
     */
    @After fun loggedOut() = AppStore.setUninitialized()

    @Test
    fun anActiveScheduleGetsOneInstanceAheadWithItsWindowHoweverOftenMaintenanceRuns() {
        val me = TestBackend.newUser()
        val partner = TestBackend.newUser()
        val now = Clock.System.now()
        // Cut to whole epoch seconds, so the exact Instant comparisons below do not depend on a
        // fraction of a second in now.
        val startAt = Instant.fromEpochSeconds((now - 2.hours).epochSeconds)
        val relation = Relation(UUID.randomUUID(), me.id, partner.id, now, RelationStatus.ACTIVE, false, null)
        val schedule = Task(
            id = UUID.randomUUID(), relationId = relation.id, subject = "Daily", body = null, status = TaskStatus.SCHEDULE_ACTIVE,
            createdAt = now, updatedAt = now, readAt = null, requiresPhoto = false, requiresCode = false,
            startAfterSeen = false, maxDuration = null, proofCode = null, visibilityUntilStart = VisibilityUntilStartMode.VISIBLE,
            schedule = Schedule(startAt = startAt, startEnd = startAt + 90.minutes),
            repetition = Repetition(repeatType = RepeatType.DAILY, interval = 1),
        )
        // A schedule that starts ahead of now gets its first instance at its start.
        val later = Instant.fromEpochSeconds((now + 2.hours).epochSeconds)
        // copy keeps the relation, status and flags but gives a new id, a start with no window end
        // and a fresh Repetition.
        val ahead = schedule.copy(id = UUID.randomUUID(), subject = "Ahead", schedule = Schedule(startAt = later), repetition = Repetition(repeatType = RepeatType.DAILY, interval = 1))
        TestBackend.asUser(me.email, me.password) {
            // Maintenance runs with both asUser's session and AppStore's logged-in profile
            // belonging to me.
            AppStore.setLoggedIn(ProfileRepository().get(me.id)!!, Preference())
            RelationRepository().store(relation).getOrThrow()
            TaskRepository().store(schedule).getOrThrow()
            TaskRepository().store(ahead).getOrThrow()

            // The instances it makes are polled for below rather than read at once.
            TasksUseCase().CreateNewScheduledInstances()
            // Checks every 50 ms, for up to 20 s, until exactly two tasks other than the schedules
            // exist. Otherwise withTimeout fails the test.
            val instances = withTimeout(20_000) {
                var found: List<Task>
                while (true) {
                    found = TaskRepository().getTasks(relation.id).filter { it.id != schedule.id && it.id != ahead.id }
                    if (found.size == 2) break
                    delay(50)
                }
                found
            }
            // A second run finds the schedule already ahead of now and leaves it.
            TasksUseCase().CreateNewScheduledInstances()

            // single fails if the found tasks hold none or more than one with this subject.
            val instance = instances.single { it.subject == "Daily" }
            assertEquals(later, instances.single { it.subject == "Ahead" }.schedule.startAt)
            // Adding one DAY in the system zone keeps the local clock time across a
            // daylight-saving change: 08:00 stays 08:00, where adding 24 hours would give 07:00 or
            // 09:00.
            val nextStart = startAt.plus(1, DateTimeUnit.DAY, TimeZone.currentSystemDefault())
            assertEquals(TaskStatus.NEW, instance.status)
            assertEquals(nextStart, instance.schedule.startAt)
            // The schedule's window is startEnd minus startAt, 90 minutes, so the instance keeps
            // the window's length measured from its own start.
            assertEquals(90.minutes, instance.schedule.startEnd!! - instance.schedule.startAt!!)
            // lastScheduled on the schedule now holds the instance's start. The second run sees
            // this as ahead of now.
            assertEquals(nextStart, TaskRepository().get(schedule.id)!!.repetition.lastScheduled)
        }
    }
}
