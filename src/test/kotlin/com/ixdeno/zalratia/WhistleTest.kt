package com.ixdeno.zalratia

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.performTextClearance
import com.ixdeno.edictacore.data.repository.DeviceTokenRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.DeviceToken
import com.ixdeno.edictacore.domain.PlatformType
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.str

/** J17: the Whistle tab sends a signal to the partner, now or at a chosen time, with a severity. */
@RunWith(RobolectricTestRunner::class)
class WhistleTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theActiveUserWhistlesToThePartnersDevicesNowAndLater() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val partner = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, partner)
        // The token is stored as the partner, so the push to the partner must carry exactly this
        // token, as asserted below.
        TestBackend.asUser(partner.email, partner.password) {
            DeviceTokenRepository().store(DeviceToken("partner-phone", partner.id.toString(), "partner-token", platform = PlatformType.ANDROID)).getOrThrow()
        }
        launchApp()
        compose.logIn(active)
        compose.awaitText("Inbox")
        compose.onNode(hasText("More") and hasClickAction()).performClick()
        compose.awaitText("Wake up").performClick()

        // The recipient starts as the partner chosen in the picker on top; without a title nothing can be sent.
        compose.awaitText("Recipient")
        val send = compose.onNode(hasText("Send") and hasClickAction())
        // Two nodes with the partner's name show that the recipient is filled in before the title
        // field is touched.
        compose.await { compose.onAllNodesWithText(partner.displayName).fetchSemanticsNodes().size == 2 }
        // The first text field is the title; clearing it must leave Send disabled.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        send.assertIsNotEnabled()
        compose.typeInto(0, "Coffee")
        // Info is the severity that arrives as "default" in the push's data.
        compose.onNode(hasText("Info") and hasClickAction()).performClick()
        send.assertIsEnabled().performClick()
        compose.await { push("Coffee") != null }
        // The newest recorded push is the one just sent, since the await above found it.
        val now = TestBackend.stub.pushes.last()
        assertEquals(partner.id.toString(), now.recipientUserId)
        assertEquals(listOf("partner-token"), now.deviceTokens)
        assertEquals("default", (now.payload["data"] as JsonObject).str("severity"))
        assertNull(now.payload.str("scheduledFor"))
        compose.mainClock.advanceTimeBy(1_000) // the checkmark's second

        // Later: an urgent one on the 15th of next month, picked first, then the time the picker shows (it starts at the moment "Later" is chosen) confirmed.
        compose.onNode(hasText("Popup") and hasClickAction()).performClick()
        compose.onNode(hasText("Later") and hasClickAction()).performClick()
        val dateField = compose.awaitText(".20", substring = true)
        // The date field reads day.month.year; the day is dropped, and picked is the 15th one
        // month later, which a single tap on the next-month arrow reaches; for month 12 the year
        // rolls over.
        val (_, month, year) = dateField.fetchSemanticsNode().config[SemanticsProperties.EditableText].text.split('.').map { it.toInt() }
        val picked = LocalDate.of(year, month, 15).plusMonths(1)
        dateField.onChildren().filterToOne(hasClickAction()).performClick()
        compose.onNode(hasContentDescription("Zum nächsten Monat wechseln")).performClick()
        // The day cell is found by its full German date label, built from picked.
        compose.awaitText(DateTimeFormatter.ofPattern("d. MMMM yyyy", Locale.GERMAN).format(picked), substring = true).performClick()
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        val timeField = compose.onNode(hasText(":", substring = true) and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText))
        // The time is read before its picker is opened and confirmed unchanged, so it is what the
        // schedule should carry.
        val time = timeField.fetchSemanticsNode().config[SemanticsProperties.EditableText].text
        timeField.onChildren().filterToOne(hasClickAction()).performClick()
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.typeInto(0, "Bedtime")
        // Scrolls the container holding Send far down so that Send is on screen for the click.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Send"))).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 10_000f) }
        send.performClick()
        compose.await { push("Bedtime") != null }
        val later = push("Bedtime")!!
        val (h, m) = time.split(':').map { it.toInt() }
        val at = Instant.parse(later.str("scheduledFor")!!)
        // Both sides are cut to whole minutes, so seconds in the scheduled instant don't matter;
        // the picked day and the read time are taken in the system zone.
        assertEquals(LocalDateTime(picked.year, picked.monthValue, 15, h, m).toInstant(TimeZone.currentSystemDefault()).epochSeconds / 60, at.epochSeconds / 60)
        assertEquals("urgent", (later["data"] as JsonObject).str("severity"))
    }

    /**
     * The payload of the latest recorded push with this title, or null while none has arrived.
     */
    private fun push(title: String): JsonObject? = TestBackend.stub.pushes.lastOrNull { it.payload.str("title") == title }?.payload
}
