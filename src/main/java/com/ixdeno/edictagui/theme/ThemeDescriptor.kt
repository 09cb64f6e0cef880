/*
 * Bundles a theme's key, user-facing name and color data for ThemeCatalog.
 */
package com.ixdeno.edictagui.theme

data class ThemeDescriptor(
    val key: ThemeKey,
    val displayName: String,
    val theme: EdictaThemeData
)
