package com.ixdeno.zalratia

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.Lifecycle
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import java.time.Instant
import java.util.UUID
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.str

/** J20: the 60-second tick and the refresh on resume run the task maintenance; a pull reloads the tab. */
@RunWith(RobolectricTestRunner::class)
class TimersTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theTickAndTheResumeFailExpiredTasksAndAPullReloadsTheInbox() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        val relation = TestBackend.stub.rows("relations").first { it.str("active_id") == active.id.toString() }.str("id")!!
        message(passive, active, "Older news")
        val atLogin = expiredTask(active, relation)
        val app = launchApp()
        compose.logIn(active)
        compose.awaitText("Older news")
        // Logged in, the timer runs at once (and the resume refresh with it): the expired task failed, the oath is booked.
        compose.await { status(atLogin) == "rejected" }
        compose.await { TestBackend.stub.rows("oath_ledger").any { it.str("profile_id") == active.id.toString() && it.str("reason") == "daily_login" } }

        // A minute later the tick fails the task that expired meanwhile.
        val byTick = expiredTask(active, relation)
        compose.mainClock.advanceTimeBy(60_000)
        compose.await { status(byTick) == "rejected" }

        // Back in the foreground, the refresh on resume does it too, within the minute.
        val byResume = expiredTask(active, relation)
        app.moveToState(Lifecycle.State.STARTED)
        app.moveToState(Lifecycle.State.RESUMED)
        compose.await { status(byResume) == "rejected" }

        // A message that came meanwhile shows after a pull on the inbox.
        message(passive, active, "Fresh news")
        compose.onNodeWithText("Older news").performTouchInput { swipeDown(startY = top, endY = top + 600f) }
        compose.awaitText("Fresh news")
    }

    private fun status(task: String) = TestBackend.stub.rows("task").first { it.str("id") == task }.str("status")

    /** An active task of [relation] whose minute has run out, stored by [owner] behind the app's back. */
    private fun expiredTask(owner: TestUser, relation: String): String = UUID.randomUUID().toString().also { id ->
        behindTheAppsBack(owner) {
            SupabaseHttpClient.post("/rest/v1/task", mapOf(
                "id" to id, "relation_id" to relation, "title" to "Late", "status" to "active", "requires_photo" to false,
                "requires_code" to false, "start_random" to false, "repeat_interval" to 0, "repeat_month_day" to 0,
                "start_after_seen" to false, "start_at" to Instant.now().minusSeconds(120).toString(), "max_duration" to "00:01:00",
            ))
        }
    }

    private fun message(from: TestUser, to: TestUser, subject: String) = behindTheAppsBack(from) {
        MessageRepository().createInviteMessageViaRpc("send_invite_or_application_message", from.id, to.id, subject, "Hello")
    }

    /** Runs [block] as [user], then gives the app its own session back. */
    private fun behindTheAppsBack(user: TestUser, block: suspend () -> Unit) {
        val appSession = SupabaseSessionHolder.toStoredSessionOrNull()
        TestBackend.asUser(user.email, user.password, block)
        appSession?.let(SupabaseSessionHolder::restoreFromStoredSession)
    }
}
