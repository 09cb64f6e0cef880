/*
 * Starts the business event host against the test backend with a real login session. The test
 * talks to it only through BusinessEventBus and observes the effects on BusinessResultEventBus or
 * in backend rows. It covers the daily oath grant sent twice but recorded once, the oath load
 * answer, and a relation bind. @After clears both the Supabase session and AppStore, so each test
 * starts logged out.
 */
package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.OathReason
import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RelationStatus
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import com.ixdeno.zalratia.TestBackend
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A BusinessEvent on the bus reaches its use case (BusinessEventHost → BusinessEventCollector), which answers on the result bus. */
@RunWith(RobolectricTestRunner::class)
class BusinessEventDispatchTest {
    @After fun loggedOut() {
        SupabaseSessionHolder.clear()
        AppStore.setUninitialized()
    }

    /** Sends [event] until [T] comes back (the host's collector starts on its own thread), and answers it. */
    private suspend inline fun <reified T : BusinessResultEvent> answerTo(event: BusinessEvent, crossinline accept: (T) -> Boolean = { true }): T = withTimeout(20_000) {
        // UNDISPATCHED starts collecting before the first send, so an answer cannot arrive unseen.
        // Resending each second covers sends that reached the bus before the host was listening,
        // and the 20-second timeout bounds all retries.
        val answer: Deferred<T> = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { BusinessResultEventBus.events.filterIsInstance<T>().first { accept(it) } }
        while (true) {
            BusinessEventBus.send(event)
            withTimeoutOrNull(1_000) { answer.await() }?.let { return@withTimeout it }
        }
        // The loop leaves only through the return, so this line is never reached; it only gives
        // the block its result type.
        @Suppress("UNREACHABLE_CODE") error("unreachable")
    }

    @Test
    fun theDailyOathIsGrantedOnceForTodayAndTheBalanceAnswersAndABindAnswersWithTheRelationBound() = runBlocking {
        val me = TestBackend.newUser()
        val partner = TestBackend.newUser()
        // If the login is not a Success, the cast throws and the test fails here.
        val session = (SupabaseHttpClient.login(me.email, me.password) as LoginResult.Success).session
        SupabaseSessionHolder.setSession(session.access_token, session.refresh_token, session.token_type, session.expires_in, session.user?.id)
        AppStore.setLoggedIn(ProfileRepository().get(me.id)!!, Preference())
        // The host is started only after the session and AppStore are set, and every event is sent
        // after this point.
        BusinessEventHost.init()

        // Once this answer arrives, the host is known to be collecting before the grants are sent.
        answerTo<BusinessResultEvent.OwnOathLoadSuccessful>(BusinessEvent.LoadOwnOath)
        // The grant is sent twice, yet the asserts below expect one ledger entry and an oath of 1.
        BusinessEventBus.send(BusinessEvent.GrantDailyLoginOath)
        BusinessEventBus.send(BusinessEvent.GrantDailyLoginOath)
        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        // A send does not wait for handling, so the test polls the ledger table every 50 ms until
        // a row for this profile appears.
        withTimeout(20_000) { while (TestBackend.stub.rows("oath_ledger").none { it["profile_id"]?.jsonPrimitive?.content == me.id.toString() }) delay(50) }
        // The filter skips load answers that still have an empty ledger.
        val oath = answerTo<BusinessResultEvent.OwnOathLoadSuccessful>(BusinessEvent.LoadOwnOath) { it.oathLedger.isNotEmpty() }
        assertEquals(1, oath.oath)
        assertEquals(listOf(OathReason.DAILY_LOGIN to today), oath.oathLedger.map { it.reason to it.effectiveDate })

        // The relation is stored with a createdAt of now; after the bind, the asserts expect
        // createdAt more than 23 hours earlier and both termination flags true.
        val relation = Relation(UUID.randomUUID(), me.id, partner.id, Clock.System.now(), RelationStatus.ACTIVE, false, null)
        RelationRepository().store(relation).getOrThrow()
        answerTo<BusinessResultEvent.RelationBindSuccessful>(BusinessEvent.BindRelation(relation.id))
        val bound = RelationRepository().get(relation.id)!!
        assertTrue(bound.terminationRequiresConfirmation)
        assertTrue(bound.createdAt < Clock.System.now() - 23.hours)
        assertTrue(bound.terminationConfirmationEffective)
    }
}
