/*
 * Drives two password flows through the UI against TestBackend's stub: a reset by the code the
 * stub records as e-mailed, and an e-mail verification followed by a password change from the side
 * menu. Each flow checks its result twice, by logging in through the screens and by a direct login
 * through logsIn. The base class is abstract and its flows carry no @Test, so each subclass below
 * annotates exactly one and every class runs a single flow.
 */
package com.ixdeno.zalratia

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J4: reset the password by the e-mailed code, verify the e-mail, change the password. */
@RunWith(RobolectricTestRunner::class)
abstract class PasswordTest {
    /**
     * An empty rule launches no activity, so each flow starts the app itself with launchApp before
     * touching any screen.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Logs in outside the UI and blocks the test thread until the call returns; the result is true
     * only for a LoginResult.Success.
     */
    private fun logsIn(email: String, password: String) = runBlocking { SupabaseHttpClient.login(email, password) } is LoginResult.Success

    open fun resetTheForgottenPasswordWithTheMailedCode() {
        val user = TestBackend.newUser()
        launchApp()
        compose.awaitText("Forgot Password").performClick()

        compose.awaitText("Reset password")
        compose.typeInto(0, user.email)
        click("Send me the code")
        // The stub records the code instead of mailing it, and waiting for it here keeps the read
        // on the next line from finding null.
        compose.await { TestBackend.stub.codeSentTo(user.email) != null }
        val code = TestBackend.stub.codeSentTo(user.email)!!

        // This code always differs from the real one: a real 123456 gets 654321, and any other
        // code gets 123456.
        compose.typeInto(1, if (code == "123456") "654321" else "123456")
        click("Check code")
        compose.awaitText("Verification code wrong.")
        click("Ok")

        // Replaces the whole text of the second field, so the wrong code typed above does not stay
        // in front of the real one.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement(code)
        click("Check code")
        compose.awaitText("Confirm Password")
        compose.typeInto(0, "new-secret")
        compose.typeInto(1, "new-secret")
        click("Save")

        compose.awaitText("Forgot Password")
        compose.logIn(user.copy(password = "new-secret"))
        compose.awaitText("Inbox")
        assertFalse(logsIn(user.email, user.password))
    }

    open fun verifyTheEmailAsPromptedThenChangeThePassword() {
        val user = TestBackend.newUser(verified = false)
        launchApp()
        compose.logIn(user)

        compose.awaitText("Verify email")
        click("Send me the code")
        compose.await { TestBackend.stub.codeSentTo(user.email) != null }
        compose.typeInto(0, TestBackend.stub.codeSentTo(user.email)!!)
        click("Check code")
        compose.awaitText("Inbox")
        // Once the code is accepted, the stub's profiles row for this user must have
        // email_verified_at set.
        val row = TestBackend.stub.rows("profiles").single { it["email"]?.jsonPrimitive?.content == user.email }
        assertNotNull(row["email_verified_at"]?.jsonPrimitive?.contentOrNull)
        // Taken before the change-password screen opens, so the check after that screen closes can
        // compare against this value.
        val collectors = resultCollectors()

        compose.openSideMenu()
        compose.awaitText("Change password").performClick()
        compose.awaitText("Confirm Password")
        compose.typeInto(0, "changed-secret")
        compose.typeInto(1, "changed-secret")
        click("Save")
        compose.awaitText("Inbox")
        // The closed screen's model no longer collects.
        compose.await { resultCollectors() == collectors }
        assertTrue(logsIn(user.email, "changed-secret"))
        assertFalse(logsIn(user.email, user.password))
    }
}

// One test a class: surefire gives each class a test JVM of its own, so no former test's app lives on in it.
class PasswordResetTest : PasswordTest() { @Test override fun resetTheForgottenPasswordWithTheMailedCode() = super.resetTheForgottenPasswordWithTheMailedCode() }
class PasswordChangeTest : PasswordTest() { @Test override fun verifyTheEmailAsPromptedThenChangeThePassword() = super.verifyTheEmailAsPromptedThenChangeThePassword() }
