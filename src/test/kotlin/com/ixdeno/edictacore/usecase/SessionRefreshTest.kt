/*
 * Checks that tokens are renewed in two cases: when a stored session past its end is restored, and
 * when a request goes out with a token near its end. It also checks that a refused renewal logs
 * the user out. An in-memory AppStore.SessionStore records every saved session, so the tests can
 * see that renewed tokens are also persisted. After each test the holder, AppStore's state and its
 * session store are reset.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppState
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder.StoredSession
import com.ixdeno.zalratia.TestBackend
import kotlin.time.Clock
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SupabaseStub

/** UserLoginUseCase renews an expired session before a request goes out, and drops it when renewal is refused. */
@RunWith(RobolectricTestRunner::class)
class SessionRefreshTest {
    /**
     * Every save appends, so saved.last() is the session persisted most recently, and load returns
     * that one.
     */
    private val saved = mutableListOf<StoredSession>()
    private val store = object : AppStore.SessionStore {
        override fun load() = saved.lastOrNull()
        override fun save(session: StoredSession) { saved += session }
        override fun clear() = saved.clear()
    }

    /**
     * AppStore and the holder live for the whole JVM, so a leftover session store or logged-in
     * state would reach the next test.
     */
    @After fun reset() {
        SupabaseSessionHolder.clear()
        AppStore.setUninitialized()
        AppStore.sessionStore = null
    }

    @Test
    fun aStoredSessionPastItsEndIsRenewedOnRestore() = runBlocking {
        // Points the client at the shared backend again, since the other test switches the base
        // URL to its short-lived one.
        TestBackend.start(TestBackend.stub)
        val user = TestBackend.newUser()
        val session = (SupabaseHttpClient.login(user.email, user.password) as LoginResult.Success).session
        AppStore.sessionStore = store
        // The stored end is 60 s in the past. The restored session keeps that end rather than one
        // computed from expires_in, so it counts as expired.
        val end = Clock.System.now().epochSeconds - 60
        store.save(StoredSession(session.access_token, session.refresh_token, session.token_type, session.expires_in, end, user.id.toString()))

        // Restore succeeds only through renewal. The state becomes LoggedIn with this user, the
        // access token changes, and the new token is the one saved last.
        assertTrue(UserLoginUseCase().trySessionRestore())
        assertEquals(user.id, (AppStore.state.value as AppState.LoggedIn).profile.id)
        assertNotEquals(session.access_token, SupabaseSessionHolder.accessToken)
        assertEquals(SupabaseSessionHolder.accessToken, saved.last().access_token)
    }

    @Test
    fun aRequestWithAnExpiringTokenRenewsItFirstAndARefusedRenewalLogsOut() = runBlocking {
        // Its tokens live 10 s, less than the 30 s before their end at which the app renews them.
        val shortLived = TestBackend.start(SupabaseStub.start(accessTokenTtlSeconds = 10))
        try {
            val id = shortLived.createUser("short@test.example", "secret-short", verified = true)
            val session = (SupabaseHttpClient.login("short@test.example", "secret-short") as LoginResult.Success).session
            AppStore.sessionStore = store
            // The instance is discarded. Only its construction matters here, and it happens before
            // the first request below.
            UserLoginUseCase()
            // expires_in is 10, inside the 30 s leeway, so the token counts as expiring from the
            // start.
            SupabaseSessionHolder.setSession(session.access_token, session.refresh_token, session.token_type, session.expires_in, id)

            // The profile read only serves as the trigger. Before it goes out the token is
            // renewed, so both tokens change and the new pair is saved.
            ProfileRepository().get(java.util.UUID.fromString(id))
            assertNotEquals(session.access_token, SupabaseSessionHolder.accessToken)
            assertNotEquals(session.refresh_token, SupabaseSessionHolder.refreshToken)
            assertEquals(SupabaseSessionHolder.accessToken, saved.last().access_token)

            // Keeps the current access token but supplies a refresh token the backend never
            // issued, with 10 s left, so the next request tries to renew.
            SupabaseSessionHolder.setSession(SupabaseSessionHolder.accessToken!!, "revoked", "bearer", 10, id)
            // runCatching lets the request fail once renewal is refused. Only the result matters:
            // no session is left and the state is LoggedOut.
            runCatching { ProfileRepository().get(java.util.UUID.fromString(id)) }
            assertFalse(SupabaseSessionHolder.hasSession())
            assertEquals(AppState.LoggedOut, AppStore.state.value)
        } finally {
            shortLived.stop()
        }
    }
}
