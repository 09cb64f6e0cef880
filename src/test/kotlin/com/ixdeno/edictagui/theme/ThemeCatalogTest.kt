/*
 * Checks ThemeCatalog.byKey: each ThemeKey's raw string finds its theme, and any other string,
 * even "EDICTA_GREEN", gives EDICTA_GREEN.
 */
package com.ixdeno.edictagui.theme

import org.junit.Assert.assertEquals
import org.junit.Test

class ThemeCatalogTest {
    @Test
    fun eachKeyFindsItsThemeAndAnyOtherKeyFallsBackToTheFirst() {
        ThemeKey.entries.forEach { assertEquals(it, ThemeCatalog.byKey(it.raw).key) }
        listOf("", "EDICTA_GREEN", "golden black").forEach { assertEquals(ThemeKey.EDICTA_GREEN, ThemeCatalog.byKey(it).key) }
    }
}
