/*
 * Checks toRelativeTimeShort against a fixed now. It picks the largest unit whose limit the age
 * stays under, cuts the count down to whole units, and follows the current language's word order.
 */
package com.ixdeno.edictagui.dataComponents

import com.ixdeno.edictagui.localization.AppLanguage
import com.ixdeno.edictagui.localization.T
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class DateAndTimeHelpersTest {
    private val now = Instant.parse("2026-03-01T12:00:00Z")

    /**
     * Splitting on spaces and dropping blanks compares only the words, whatever spacing the format
     * uses.
     */
    private fun ago(duration: Duration) = (now - duration).toRelativeTimeShort(now).split(" ").filter { it.isNotBlank() }

    @Test
    fun relativeTimeTakesTheLargestUnitBelowItsLimitAndTruncates() {
        T.setLanguage(AppLanguage.EN)
        // An age of zero still reads 1 s, not 0.
        assertEquals(listOf("1", "s", "ago"), ago(Duration.ZERO))
        assertEquals(listOf("59", "s", "ago"), ago(59.seconds))
        assertEquals(listOf("59", "m", "ago"), ago(60.minutes - 1.seconds))
        assertEquals(listOf("23", "h", "ago"), ago(24.hours - 1.seconds))
        assertEquals(listOf("6", "d", "ago"), ago(7.days - 1.seconds))
        // 20 days is 2 whole weeks and 6 days, and the leftover days are cut off.
        assertEquals(listOf("2", "w", "ago"), ago(20.days))
        T.setLanguage(AppLanguage.DE)
        // German puts the ago word before the count.
        assertEquals(listOf("Vor", "3", "St"), ago(3.hours))
    }
}
