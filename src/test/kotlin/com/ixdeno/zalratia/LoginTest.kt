package com.ixdeno.zalratia

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.ixdeno.android.session.AndroidSessionStore
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.AppRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * J2: log in through the login screen (an empty field and a wrong password first), open the Rules,
 * Punishements and Tasks tabs, log out from the side menu with no crash; the next user then sees his
 * own relation's tasks, not the former user's.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun logInAfterAWrongPasswordThenLogOutFromTheSideMenu() {
        val user = TestBackend.newUser()
        relate(user, TestBackend.newUser(AppRole.PASSIVE))
        assign(user, "Ost: sweep the yard")
        val store = AndroidSessionStore(ApplicationProvider.getApplicationContext())
        // An uncaught exception on the main thread would end the app on a device.
        val crashes = mutableListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        launchApp()

        compose.awaitText("Forgot Password")
        compose.typeInto(0, user.email)
        compose.onNode(hasText("Login") and hasClickAction()).assertIsNotEnabled()

        compose.typeInto(1, "wrong-password")
        compose.onNode(hasText("Login") and hasClickAction()).performClick()
        compose.awaitText("Login failed")
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        compose.awaitText("Forgot Password")
        assertNull(store.load())

        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement(user.password)
        compose.onNode(hasText("Login") and hasClickAction()).performClick()
        compose.awaitText("Inbox")
        assertEquals(user.id, AppStore.currentProfileOrNull()?.id)
        assertNotNull(store.load())
        compose.tap("Rules")
        compose.tap("Punishements")
        compose.tap("Tasks")
        compose.awaitText("Ost: sweep the yard", substring = true)

        compose.openSideMenu()
        compose.awaitText("Logout").performClick()
        // As on a device, whose next frame comes 16 ms later, the logout's work off the main thread
        // lands before the frame that closes the tabs.
        ShadowLooper.idleMainLooper()
        Thread.sleep(300)
        compose.awaitText("Forgot Password")
        assertNull(store.load())
        assertEquals(emptyList<Throwable>(), crashes)

        val next = TestBackend.newUser()
        relate(next, TestBackend.newUser(AppRole.PASSIVE))
        assign(next, "West: rake the leaves")
        compose.logIn(next)
        compose.tap("Tasks")
        compose.awaitText("West: rake the leaves", substring = true)
        assertTrue(compose.onAllNodesWithText("Ost: sweep the yard", substring = true).fetchSemanticsNodes().isEmpty())
    }
}
