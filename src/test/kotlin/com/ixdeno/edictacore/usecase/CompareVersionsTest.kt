/*
 * Pins compareVersions. Parts compare as numbers, so 10 beats 9, and a missing part counts as
 * zero. A pair it cannot read gives 0.
 */
package com.ixdeno.edictacore.usecase

import org.junit.Assert.assertEquals
import org.junit.Test

/** How the version check compares the app's version with the `version` row's. */
class CompareVersionsTest {
    @Test
    fun versionsCompareNumericallyPartByPartAndUnreadableOnesNeverBlock() {
        assertEquals(1, compareVersions("1.10.0", "1.9.9"))
        assertEquals(-1, compareVersions("1.2", "1.2.1"))
        assertEquals(0, compareVersions("1.2", "1.2.0"))
        assertEquals(0, compareVersions("V1.0.0-RC2", "v1.0.0"))
        assertEquals(0, compareVersions("1..2", "1.2"))
        assertEquals(0, compareVersions("beta", "9.0.0"))
        // 99999999999 is beyond Int's range, so this pair compares equal rather than 1.99999999999
        // counting as below 2.0.
        assertEquals(0, compareVersions("1.99999999999", "2.0"))
    }
}
