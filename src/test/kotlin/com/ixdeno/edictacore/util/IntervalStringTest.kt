/*
 * Round-trips Duration through parseInterval and toIntervalString. The format is an optional day
 * count ("1 day" or "n days") followed by HH:MM:SS. A leading minus and surrounding blanks are
 * allowed, and output pads each field to two digits.
 */
package com.ixdeno.edictacore.util

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The interval strings that max_duration is stored as. */
class IntervalStringTest {
    @Test
    fun intervalsParseAndFormatWithDaysSignAndPadding() {
        assertEquals(2.days + 3.hours + 4.minutes + 5.seconds, Duration.parseInterval("2 days 03:04:05"))
        // The blanks are trimmed, and a one-digit hour is read. Output would give -01:30:00.
        assertEquals(-(1.hours + 30.minutes), Duration.parseInterval(" -1:30:00 "))
        assertEquals("1 day 00:00:00", 24.hours.toIntervalString())
        assertEquals("2 days 03:00:00", (2.days + 3.hours).toIntervalString())
        // The sign comes before the padded clock, and under 24 hours no day part appears.
        assertEquals("-00:05:09", (-(5.minutes + 9.seconds)).toIntervalString())
        val value = 3.days + 23.hours + 59.minutes + 59.seconds
        assertEquals(value, Duration.parseInterval(value.toIntervalString()))

        assertNull(Duration.parseInterval(null))
        assertNull(Duration.parseInterval("  "))
        assertNull(Duration.parseInterval("90 minutes"))
        // Minutes and seconds need two digits, so 1:2:3 is refused although 1:30:00 parses.
        assertNull(Duration.parseInterval("1:2:3"))
    }
}
