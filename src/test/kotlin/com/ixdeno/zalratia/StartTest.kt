/*
 * Checks where the app starts. With nothing stored it shows the login screen. After a session from
 * a real login has been saved to AndroidSessionStore, it opens straight onto the home screen with
 * its Inbox.
 */
package com.ixdeno.zalratia

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.ixdeno.android.session.AndroidSessionStore
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startsOnTheLoginScreenWithoutAStoredSession() {
        launchApp()
        compose.awaitText("Forgot Password")
    }

    @Test
    fun aStoredSessionIsRestoredAndLeadsHome() {
        val user = TestBackend.newUser()
        // The cast throws if the login fails; the session's tokens and user id are saved before
        // launch so the app can find them.
        val session = runBlocking { (SupabaseHttpClient.login(user.email, user.password) as LoginResult.Success).session }
        AndroidSessionStore(ApplicationProvider.getApplicationContext()).save(
            SupabaseSessionHolder.StoredSession(session.access_token, session.refresh_token, session.token_type, session.expires_in, null, session.user?.id)
        )
        launchApp()
        compose.awaitText("Inbox")
    }
}
