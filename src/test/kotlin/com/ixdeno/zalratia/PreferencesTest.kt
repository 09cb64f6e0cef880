/*
 * Checks that the language, the theme and a switch chosen on the preferences screen are saved to
 * the stub's preference row and applied again when the same user logs in to a freshly launched
 * app. The flow first cancels a language change to show that it is undone. It then saves German
 * with the Golden Black theme, logs out, closes the activity and starts a new one. After German is
 * saved, the screen texts are German, so the later lookups use German labels.
 */
package com.ixdeno.zalratia

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ixdeno.edictagui.theme.ThemeKey
import com.ixdeno.edictagui.theme.ThemeManager
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J6: language, theme and a show-all filter chosen, saved, and applied again at the next login. */
@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The third switch: "show also empty task status". */
    private fun taskStatusSwitch() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))[2]

    @Test
    fun preferencesAreSavedAndAppliedAgainAfterTheNextLogin() {
        val user = TestBackend.newUser()
        val first = launchApp()
        compose.logIn(user)
        compose.awaitText("Inbox")

        // A language tried out and cancelled is taken back.
        openPreferences("Preferences")
        chooseLanguage("English", "Deutsch")
        compose.awaitText("Einstellungen")
        // The cancel button is found by its German label because the language being tried out
        // already shows, and Inbox afterwards proves that English is back.
        compose.tap("Abbrechen")
        compose.awaitText("Inbox")

        openPreferences("Preferences")
        chooseLanguage("English", "Deutsch")
        compose.tap("Golden Black")
        // The theme takes effect on the tap, before anything is saved.
        assertEquals(ThemeKey.GOLDEN_BLACK, ThemeManager.getCurrentThemeKey())
        // Scrolled to first, since the third switch need not be on screen.
        taskStatusSwitch().performScrollTo().performClick()
        compose.tap("Speichern")
        compose.awaitText("Posteingang")
        val row = TestBackend.stub.rows("preference").single { it["id"]?.jsonPrimitive?.content == user.id.toString() }
        assertEquals(listOf("golden_black", "false", "true"), listOf("theme", "show_all_task_status", "show_all_rule_status").map { row[it]!!.jsonPrimitive.content })

        // Logged out, the app started again in English with its default theme: the login applies them again.
        compose.openSideMenu()
        compose.tap("Abmelden")
        compose.awaitText("Anmelden")
        // Closed before the next launch, so the new login runs in a fresh activity and only the
        // stored preferences can bring the theme and the language back.
        first.close()
        launchApp()
        compose.logIn(user)
        compose.awaitText("Posteingang")
        assertEquals(ThemeKey.GOLDEN_BLACK, ThemeManager.getCurrentThemeKey())
        openPreferences("Einstellungen")
        taskStatusSwitch().assert(SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, ToggleableState.Off))
    }

    private fun openPreferences(menuEntry: String) {
        compose.openSideMenu()
        compose.tap(menuEntry)
        compose.awaitText("Golden Black")
    }

    private fun chooseLanguage(current: String, next: String) {
        compose.tap(current)
        compose.tap(next)
    }
}
