/*
 * Logs a fresh user into the app, then checks the oath_ledger and profile_balance rows of the test
 * backend against the Balance screen reached from the More tab. The ledger lambda reads the rows
 * again on each call. So the same query serves to poll for the login's grant and to assert after a
 * second grant on the same day.
 */
package com.ixdeno.zalratia

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.ixdeno.edictacore.usecase.StandingUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.str

/** J14: the oath balance and its ledger; the daily login oath, booked once a day. */
@RunWith(RobolectricTestRunner::class)
class BalanceTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theLoginBooksTheDailyOathOnceAndTheBalanceTabShowsIt() {
        val user = TestBackend.newUser()
        launchApp().use {
            compose.logIn(user)
            compose.awaitText("Inbox")
            // A lambda rather than a value, so every call reads the rows anew; filtering by
            // profile_id keeps any other user's ledger entries out.
            val ledger = { TestBackend.stub.rows("oath_ledger").filter { it.str("profile_id") == user.id.toString() } }
            // Waits for the grant booked at login before the Balance screen is opened, so the
            // screen has the entry and the +1 to show.
            compose.await { ledger().isNotEmpty() }

            compose.onNode(hasText("More") and hasClickAction()).performClick()
            compose.awaitText("Balance").performClick()
            compose.awaitText("You have 1 Oath")
            compose.awaitText("daily_login")
            compose.awaitText("+1")

            // The login granted today's oath; a further grant on the same day books nothing.
            assertTrue(runBlocking { StandingUseCase().grantDailyLoginOath() }.isSuccess)
            // A single daily_login row proves that the second grant, though it reports success,
            // booked nothing more.
            assertEquals(listOf("daily_login"), ledger().map { it.str("reason") })
            assertEquals("1", TestBackend.stub.rows("profile_balance").single { it.str("profile_id") == user.id.toString() }.str("oath"))
        }
    }
}
