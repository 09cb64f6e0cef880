/*
 * Drives sign-up through MainActivity in two ways: once with Auth handing out a session at once,
 * once with Auth first mailing a confirmation link. Both fill the same form, whose Register button
 * stays disabled until the terms box is ticked and both password fields match. Both then finish in
 * createProfileThenHome and check the backend's profiles rows or AppStore's current profile. The
 * link test closes each activity before the next launch, so every link opens a fresh MainActivity.
 */
package com.ixdeno.zalratia

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixdeno.edictacore.app.AppStore
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J3: register (terms and matching passwords required), create the profile, then home. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun registerCreateTheProfileAndGoHome() {
        // nanoTime keeps each run from reusing an address already registered in the backend.
        val email = "new-${System.nanoTime()}@test.example"
        launchApp()
        compose.awaitText("Create Account").performClick()

        compose.awaitText("I agree to the", substring = true)
        // The set-text fields are counted in screen order: 0 is the e-mail, 1 the password, 2 its
        // repetition.
        compose.typeInto(0, email)
        compose.typeInto(1, "secret-1")
        compose.typeInto(2, "secret-2")
        // The terms are ticked while the passwords still differ, so the mismatch alone must keep
        // Register disabled.
        compose.onNode(isToggleable()).performClick()
        val register = compose.onNode(hasText("Register") and hasClickAction())
        register.assertIsNotEnabled()

        compose.onAllNodes(hasSetTextAction())[2].performTextReplacement("secret-1")
        // The passwords now match and the terms are unticked, so the missing consent alone must
        // keep it disabled; ticking again enables it.
        compose.onNode(isToggleable()).performClick()
        register.assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        register.assertIsEnabled().performClick()

        compose.createProfileThenHome("New Member", "newmember")
        // single fails the test unless exactly one profile row carries the new handle.
        val profile = TestBackend.stub.rows("profiles").single { it["handle"]?.jsonPrimitive?.content == "newmember" }
        assertEquals(email, profile["email"]?.jsonPrimitive?.content)
        // The new profile must also be the app's signed-in profile, not just a stored row.
        assertEquals(profile["id"]?.jsonPrimitive?.content, AppStore.currentProfileOrNull()?.id.toString())
    }
}

/** J3 where Auth confirms the address by e-mail: sign-up tells of the link, which opens the app with the session. */
@RunWith(RobolectricTestRunner::class)
class RegistrationByLinkTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theMailedLinkOpensTheProfileScreenThenHome() {
        // With confirmation required, sign-up yields no session: the app reports the sent link and
        // goes back to login.
        TestBackend.stub.confirmEmail = true
        val email = "link-${System.nanoTime()}@test.example"
        val signUp = launchApp()
        compose.awaitText("Create Account").performClick()
        compose.awaitText("I agree to the", substring = true)
        compose.typeInto(0, email)
        compose.typeInto(1, "secret-1")
        compose.typeInto(2, "secret-1")
        compose.onNode(isToggleable()).performClick()
        compose.onNode(hasText("Register") and hasClickAction()).performClick()
        compose.awaitText("Link sent")
        compose.tap("Ok")
        compose.awaitText("Forgot Password")
        signUp.close()

        // The callback's tokens are rejected, so the app shows "Token invalid"; use closes this
        // activity before the real link opens.
        open("edicta://auth/callback#access_token=x&refresh_token=never-issued").use {
            compose.awaitText("Token invalid")
            compose.tap("Ok")
        }

        // The mail's link, opened as a browser opens it: the stand-in confirms and redirects to the app.
        val link = URL(TestBackend.stub.linkSentTo(email)).openConnection() as HttpURLConnection
        // The redirect is not followed, so its Location header, the app's callback URI, can be
        // read and launched.
        link.instanceFollowRedirects = false
        open(link.getHeaderField("Location"))
        compose.createProfileThenHome("Linked Member", "linkedmember")
        assertEquals("linkedmember", AppStore.currentProfileOrNull()?.handle)
    }

    /** Starts the activity that Android resolves the link's VIEW intent to, as a browser hands it on. */
    private fun open(uri: String): ActivityScenario<MainActivity> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
        // resolveActivity returns null when nothing handles the intent, and then !! fails the
        // test; setClassName fixes the launch to the activity it found.
        val target = ApplicationProvider.getApplicationContext<android.content.Context>().packageManager.resolveActivity(intent, 0)!!.activityInfo
        return launchApp(intent.setClassName(target.packageName, target.name))
    }
}

/** Fills the profile screen in create mode and saves; home then asks to verify the new, unverified address, which is put off. */
private fun ComposeTestRule.createProfileThenHome(displayName: String, handle: String) {
    awaitText("Create profile")
    typeInto(0, displayName)
    typeInto(1, handle)
    // Save can sit below the visible part of the form, so it is scrolled into view first.
    onNode(hasText("Save") and hasClickAction()).performScrollTo().performClick()
    awaitText("Verify email")
    // Cancel puts off the verification, so home stays reachable without a verified address.
    onNode(hasText("Cancel") and hasClickAction()).performClick()
    awaitText("Inbox")
}
