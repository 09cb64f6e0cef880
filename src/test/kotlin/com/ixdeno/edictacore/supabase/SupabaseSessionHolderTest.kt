package com.ixdeno.edictacore.supabase

import kotlin.time.Clock
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** When a held session counts as expired: within the leeway before its end, or with no known end. */
class SupabaseSessionHolderTest {
    @After fun clear() = SupabaseSessionHolder.clear()

    @Test
    fun aTokenCountsAsExpiredWithinTheLeewayOrWithoutAKnownEnd() {
        SupabaseSessionHolder.setSession("a", "r", "bearer", 3600, "u")
        assertFalse(SupabaseSessionHolder.isAccessTokenExpired())
        SupabaseSessionHolder.setSession("a", "r", "bearer", 20, "u")
        assertTrue(SupabaseSessionHolder.isAccessTokenExpired())
        assertFalse(SupabaseSessionHolder.isAccessTokenExpired(leewaySeconds = 10))
        SupabaseSessionHolder.setSession("a", "r", "bearer", null, "u")
        assertTrue(SupabaseSessionHolder.isAccessTokenExpired())

        // A restored session keeps the end it was stored with, not a new one from its lifetime.
        val now = Clock.System.now().epochSeconds
        SupabaseSessionHolder.restoreFromStoredSession(SupabaseSessionHolder.StoredSession("a", "r", "bearer", 3600, now - 10, "u"))
        assertTrue(SupabaseSessionHolder.isAccessTokenExpired())
        SupabaseSessionHolder.restoreFromStoredSession(SupabaseSessionHolder.StoredSession("a", "r", "bearer", 3600, null, "u"))
        assertFalse(SupabaseSessionHolder.isAccessTokenExpired())
    }
}
