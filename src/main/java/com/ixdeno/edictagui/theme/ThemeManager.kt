package com.ixdeno.edictagui.theme

import androidx.compose.runtime.mutableStateOf

/**
 * Source of truth for the currently active Edicta theme.
 */
object ThemeManager {
    // Using mutableStateOf ensures Compose dependencies update when the key changes.
    private val currentThemeKeyState = mutableStateOf(ThemeKey.EDICTA_GREEN)

    private fun setCurrentThemeKey(key: ThemeKey) {
        currentThemeKeyState.value = key
    }

    /**
     * Reading this inside a composable subscribes it to the state, so it recomposes after
     * setTheme.
     */
    fun getCurrentThemeKey(): ThemeKey = currentThemeKeyState.value

    fun getCurrentTheme(): EdictaThemeData = ThemeCatalog.byKey(getCurrentThemeKey().raw).theme

    fun setTheme(key: ThemeKey) {
        setCurrentThemeKey(key)
    }

    // Sets the theme from its raw key string.
    fun setTheme(rawKey: String) {
        // Stores the catalog entry's key rather than rawKey itself.
        setCurrentThemeKey(ThemeCatalog.byKey(rawKey).key)
    }
}
