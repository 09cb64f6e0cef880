/*
 * Checks Translator.tr and T's language switch. Known keys give the current language's text, other
 * keys come back unchanged, and blank or null keys give empty text.
 */
package com.ixdeno.edictagui.localization

import org.junit.Assert.assertEquals
import org.junit.Test

class LocalizationTest {
    @Test
    fun trTranslatesKnownKeysInTheCurrentLanguageAndPassesOtherKeysOn() {
        T.setLanguage(AppLanguage.EN)
        // Lookup is case-sensitive: Action_save is not a known key and is returned as it stands.
        assertEquals(listOf("Save", "Action_save", "msg_unknown", "", ""), listOf("action_save", "Action_save", "msg_unknown", "  ", null).map(Translator::tr))
        T.setLanguage(AppLanguage.DE)
        assertEquals("Speichern", Translator.tr("action_save"))
    }

    @Test
    fun theLanguageSwitchChangesTheTextsAndTagsFallBackToEnglish() {
        T.setLanguage(AppLanguage.fromTag(" DE "))
        assertEquals(AppLanguage.DE to "Einstellungen", T.currentLanguage() to T { page_preferences })
        // A bare tag matches regardless of blanks and case, as " DE " shows, but de-DE falls back
        // to EN.
        T.setLanguage(AppLanguage.fromTag("de-DE"))
        assertEquals(AppLanguage.EN to "Settings", T.currentLanguage() to T { page_preferences })
        assertEquals(AppLanguage.EN, AppLanguage.fromTag(null))
    }
}
