/*
 * Tests Schedule.generateRepetitions, which rolls the start window forward to its next occurrence
 * and places one point per equal slot. The default time zone is set to UTC before each test and
 * restored afterwards, so the wall-clock times in the inputs mean the same on any machine.
 */
package com.ixdeno.edictacore.domain

import java.util.TimeZone as JavaTimeZone
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The schedule's repetitions: the start window moved to its next occurrence, then split into slots. */
class ScheduleTest {
    private val zone = JavaTimeZone.getDefault()

    @Before fun utc() = JavaTimeZone.setDefault(JavaTimeZone.getTimeZone("UTC"))
    @After fun restore() = JavaTimeZone.setDefault(zone)

    private fun at(time: String) = Instant.parse("2020-01-01T${time}Z")

    @Test
    fun aWindowEndingBeforeItsStartEndsTheNextDayAndItsRepetitionsSitMidSlot() {
        // A 22:00 to 06:00 window wraps past midnight: startAt moves into the next 24 hours from
        // now and ends 8 hours later. Four repetitions in 480 minutes give 120-minute slots with
        // midpoints at 60, 180, 300 and 420.
        val night = Schedule(startAt = at("22:00:00"), startEnd = at("06:00:00"), repetitions = 4)
        val points = night.generateRepetitions()
        val start = night.startAt!!
        assertTrue(start > Clock.System.now() && start <= Clock.System.now() + 1.days)
        assertEquals(8.hours, night.startEnd!! - start)
        assertEquals(listOf(60, 180, 300, 420).map { start + it.minutes }, points)

        val hour = Schedule(startAt = at("09:00:00"), startEnd = at("10:00:00"), repetitions = 4)
        // 60 minutes / 4 gives 15-minute slots, midpoints 7.5, 22.5 and so on; inWholeMinutes
        // truncates them to 7, 22, 37 and 52.
        assertEquals(listOf(7, 22, 37, 52), hour.generateRepetitions().map { (it - hour.startAt!!).inWholeMinutes.toInt() })

        // Zero repetitions still yields one point, while a missing startEnd yields none.
        assertEquals(1, Schedule(startAt = at("09:00:00"), startEnd = at("10:00:00"), repetitions = 0).generateRepetitions().size)
        assertEquals(emptyList<Instant>(), Schedule(startAt = at("09:00:00")).generateRepetitions())
    }

    @Test
    fun randomRepetitionsFallOnePerSlot() {
        // 120 minutes / 4 gives 30-minute slots, and offset k must fall in [30k, 30k + 30).
        val schedule = Schedule(startAt = at("09:00:00"), startEnd = at("11:00:00"), repetitions = 4, startRandom = true)
        val offsets = schedule.generateRepetitions().map { (it - schedule.startAt!!).inWholeMinutes }
        assertEquals(4, offsets.size)
        offsets.forEachIndexed { slot, minute -> assertTrue("$offsets", minute in slot * 30L until (slot + 1) * 30L) }
    }
}
