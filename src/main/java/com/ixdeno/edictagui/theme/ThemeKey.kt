/*
 * Lists the eight themes, each with the raw string that ThemeCatalog.byKey matches.
 */
package com.ixdeno.edictagui.theme

/**
 * Renaming a raw value sends lookups that use the old string to the catalog's first theme.
 */
enum class ThemeKey(val raw: String) {
    EDICTA_GREEN("edicta_green"),
    SUB_BORDEAUX("sub_bordeaux"),
    SISSY_ROSE("sissy_rose"),
    BABY_BLUE("baby_blue"),
    GOLDEN_BLACK("golden_black"),
    SILVER_MOON("silver_moon"),
    BLOODY_HELL("bloody_hell"),
    GENTLE_GREY("gentle_grey"),
}
