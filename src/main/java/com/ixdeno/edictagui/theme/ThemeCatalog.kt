/*
 * Holds every selectable theme as a descriptor that pairs its key, display name and color data,
 * and resolves a raw key string back to one of them. A lookup never fails: unmatched strings fall
 * back to the first entry.
 */
package com.ixdeno.edictagui.theme

object ThemeCatalog {

    /**
     * Order matters: the first entry, Edicta Green, is the fallback that byKey returns.
     */
    val all: List<ThemeDescriptor> = listOf(
        ThemeDescriptor(ThemeKey.EDICTA_GREEN, "Edicta Green", ThemeEdictaGreen),
        ThemeDescriptor(ThemeKey.SUB_BORDEAUX, "Sub Bordeaux", getThemeSubBordeaux()),
        ThemeDescriptor(ThemeKey.SISSY_ROSE, "Sissy Rose", getThemeSissyRose()),
        ThemeDescriptor(ThemeKey.BABY_BLUE, "Baby Blue", ThemeBabyBlue),
        ThemeDescriptor(ThemeKey.GOLDEN_BLACK, "Golden Black", ThemeGoldenBlack),
        ThemeDescriptor(ThemeKey.SILVER_MOON, "Silver Moon", getThemeSilverMoon()),
        ThemeDescriptor(ThemeKey.BLOODY_HELL, "Bloody Hell", ThemeBloodyHell),
        ThemeDescriptor(ThemeKey.GENTLE_GREY, "Gentle Grey", ThemeGentleGrey),
    )

    fun byKey(raw: String): ThemeDescriptor {
        // An unknown value such as "dark" matches no key.raw and yields Edicta Green instead of
        // null or an exception.
        return all.firstOrNull { it.key.raw == raw } ?: all.first()
    }
}
