package com.ixdeno.zalratia

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SupabaseStub

/** J1: the start's version check against the stand-in's `version` row (the app is V1.0.0-RC2). */
@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun startWithVersionRow(current: String, min: String) {
        TestBackend.stub
        TestBackend.start(SupabaseStub.start(currentVersion = current, minVersion = min))
    }

    @Test
    fun aNewerVersionIsNoticedAndTheAppGoesOnToLogin() {
        // Only current is ahead of the app and the minimum is met, so the notice shows and Ok
        // leads on to login.
        startWithVersionRow(current = "1.0.1", min = "1.0.0")
        launchApp()
        compose.awaitText("Update verfügbar")
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        compose.awaitText("Forgot Password")
    }

    @Test
    fun belowTheMinimumTheUpdateIsRequiredAndTheAppExits() {
        startWithVersionRow(current = "2.0.0", min = "2.0.0")
        lateinit var activity: MainActivity
        // The activity is kept so that the await can check that Ok finishes it.
        launchApp().onActivity { activity = it }
        compose.awaitText("Update erforderlich")
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        compose.await { activity.isFinishing }
    }
}
