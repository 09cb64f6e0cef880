/*
 * Maps each supported language to its Strings table, and falls back to the English table for any
 * language without one.
 */
package com.ixdeno.edictagui.localization

object Translations {
    private val defaultLanguage = AppLanguage.EN

    private val sources: Map<AppLanguage, Strings> = mapOf(
        AppLanguage.EN to EnglishStrings,
        AppLanguage.DE to GermanStrings
    )

    fun forLanguage(language: AppLanguage): Strings =
        sources[language] ?: sources[defaultLanguage]!!
}
