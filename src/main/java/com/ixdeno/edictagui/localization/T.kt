/*
 * Keeps the active Strings table as Compose state, so UI reading it through invoke or Translator
 * recomposes when setLanguage swaps it.
 */
package com.ixdeno.edictagui.localization

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object T {
    internal var strings: Strings by mutableStateOf(Translations.forLanguage(AppLanguage.EN))

    fun setLanguage(language: AppLanguage){
        strings = Translations.forLanguage(language)
    }

    fun currentLanguage(): AppLanguage{
        return AppLanguage.entries.firstOrNull {
            // This is an identity match: it returns the first entry resolving to the current
            // object, or EN if none does.
            Translations.forLanguage(it) === strings
        } ?: AppLanguage.EN
    }

    operator fun invoke(block: Strings.() -> String): String{
        return strings.block()
    }
}
