/*
 * Drives SupabaseHttpClient's login and refreshSession against the backend started by TestBackend
 * and reads each result as a LoginResult. The refused login comes first, then a real login whose
 * refresh token feeds refreshSession. The renewed tokens go into SupabaseSessionHolder, and a
 * profile read through ProfileRepository shows that the backend accepts them.
 */
package com.ixdeno.edictacore.supabase

import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.zalratia.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** Sign-in through SupabaseHttpClient against the stand-in: login, a wrong password refused, refresh. */
class SupabaseHttpClientAuthTest {
    /**
     * SupabaseSessionHolder is a single object shared by the whole JVM, so each test empties it
     * when it ends.
     */
    @After fun clear() = SupabaseSessionHolder.clear()

    @Test
    fun loginOpensASessionAWrongPasswordIsRefusedAndARefreshGivesAWorkingToken() = runBlocking {
        val user = TestBackend.newUser()

        // One extra character makes the password wrong while the e-mail stays valid. The cast
        // throws if login reports success instead.
        val refused = SupabaseHttpClient.login(user.email, user.password + "x") as LoginResult.Failure
        assertEquals(400, refused.status)
        assertEquals("Invalid login credentials", refused.message)

        val session = (SupabaseHttpClient.login(user.email, user.password) as LoginResult.Success).session
        assertEquals(user.id.toString(), session.user?.id)

        val renewed = (SupabaseHttpClient.refreshSession(session.refresh_token!!) as LoginResult.Success).session
        assertNotEquals(session.access_token, renewed.access_token)
        assertNotEquals(session.refresh_token, renewed.refresh_token)
        // The profile read below runs with the session set here, so it only succeeds if the
        // renewed access token is accepted.
        SupabaseSessionHolder.setSession(renewed.access_token, renewed.refresh_token, renewed.token_type, renewed.expires_in, renewed.user?.id)
        assertEquals(user.displayName, ProfileRepository().get(user.id)?.displayName)
    }
}
