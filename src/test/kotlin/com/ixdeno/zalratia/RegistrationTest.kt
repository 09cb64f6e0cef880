package com.ixdeno.zalratia

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.ixdeno.edictacore.app.AppStore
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
        val email = "new-${System.nanoTime()}@test.example"
        launchApp()
        compose.awaitText("Create Account").performClick()

        compose.awaitText("I agree to the", substring = true)
        compose.typeInto(0, email)
        compose.typeInto(1, "secret-1")
        compose.typeInto(2, "secret-2")
        compose.onNode(isToggleable()).performClick()
        val register = compose.onNode(hasText("Register") and hasClickAction())
        register.assertIsNotEnabled()

        compose.onAllNodes(hasSetTextAction())[2].performTextReplacement("secret-1")
        compose.onNode(isToggleable()).performClick()
        register.assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        register.assertIsEnabled().performClick()

        compose.awaitText("Create profile")
        compose.typeInto(0, "New Member")
        compose.typeInto(1, "newmember")
        compose.onNode(hasText("Save") and hasClickAction()).performScrollTo().performClick()

        // Home, with the e-mail verification prompt on it for the new, unverified address.
        compose.awaitText("Verify email")
        compose.onNode(hasText("Cancel") and hasClickAction()).performClick()
        compose.awaitText("Inbox")
        val profile = TestBackend.stub.rows("profiles").single { it["handle"]?.jsonPrimitive?.content == "newmember" }
        assertEquals(email, profile["email"]?.jsonPrimitive?.content)
        assertEquals(profile["id"]?.jsonPrimitive?.content, AppStore.currentProfileOrNull()?.id.toString())
    }
}
