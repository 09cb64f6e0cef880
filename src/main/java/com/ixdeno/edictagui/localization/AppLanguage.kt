/*
 * Lists the UI languages with their tags; fromTag trims and lowercases its input and falls back to
 * EN.
 */
package com.ixdeno.edictagui.localization

/**
 * App UI languages.
 */
enum class AppLanguage(val tag: String, val displayName: String) {
    EN("en", "English"),
    DE("de", "Deutsch");

    companion object {
        /**
         * For example, " DE " becomes "de" and yields DE, while null, "" or "fr" match no tag and
         * yield EN.
         */
        fun fromTag(tag: String?): AppLanguage =
            entries.firstOrNull { it.tag == tag?.trim()?.lowercase() } ?: EN
    }
}
