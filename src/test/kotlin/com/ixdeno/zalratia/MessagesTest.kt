package com.ixdeno.zalratia

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.hasSetTextAction
import com.ixdeno.edictacore.data.repository.MessageRepository
import androidx.core.net.toUri
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.str

/** J16: the Messages tab and MessageScreen against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun readWriteReplyReportDeleteAndBlockTheSender() {
        val me = TestBackend.newUser()
        val other = TestBackend.newUser()
        val desk = TestBackend.newUser(handle = "edicta")
        TestBackend.asUser(other.email, other.password) {
            // The first as the app sends invitations: subject and body are text keys.
            for ((subject, body) in listOf("msg_invite_create_subject" to "msg_invite_create_body", "Older news" to "Hello", "Latest news" to "Hello")) {
                MessageRepository().createInviteMessageViaRpc("send_invite_or_application_message", other.id, me.id, subject, body)
            }
        }
        val scenario = launchApp()
        compose.logIn(me)

        // The inbox, newest first, and three unread on the tab's badge; opening one marks it read.
        compose.awaitText("Older news")
        assertTrue(top("Latest news") < top("Older news"))
        compose.awaitText("3")
        compose.onNodeWithText("Latest news").performClick()
        compose.awaitText("2")
        compose.await { message(other, me, "Latest news")?.str("read_at") != null }

        // Reply: the recipient is the sender, the subject is prefilled; the other user's inbox has it.
        compose.onNodeWithContentDescription("Reply").performClick()
        compose.awaitText("Re: Latest news")
        compose.onNodeWithText(other.displayName).assertExists()
        compose.typeInto(1, "Sure. ")
        compose.onNode(hasText("Send") and hasClickAction()).performClick()
        compose.await { message(me, other, "Re: Latest news") != null }

        // Write: without recipient and subject nothing can be sent, an unknown recipient is told.
        menu("New message")
        compose.awaitText("Create message")
        val send = compose.onNode(hasText("Send") and hasClickAction())
        send.assertIsNotEnabled()
        compose.typeInto(1, "Photo")
        send.assertIsNotEnabled()
        compose.typeInto(0, "nobody")
        send.assertIsEnabled().performClick()
        compose.awaitText("Unknown recipient.")
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.typeInto(0, TestBackend.stub.rows("profiles").first { it.str("id") == other.id.toString() }.str("handle")!!)
        pickPhoto(scenario.activity())
        send.performClick()
        compose.await { message(me, other, "Photo")?.str("has_attachment") == "true" }
        val photoMessage = message(me, other, "Photo")!!.str("id")
        compose.await { TestBackend.stub.rows("message_attachment").any { it.str("message_id") == photoMessage } }

        // The app's message shows its subject and, once selected, its body translated, the sender filled in.
        compose.awaitText("Inbox")
        compose.awaitText("Invitation").performClick()
        compose.awaitText("${other.displayName} invites you")

        // Delete from the inbox.
        compose.onNodeWithText("Older news").performClick()
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.await { compose.onAllNodesWithText("Older news").fetchSemanticsNodes().isEmpty() }
        compose.await { recipientRow(message(other, me, "Older news")!!)?.str("archived_at") != null }

        // Block and unblock the sender, report the message.
        compose.onNodeWithText("Latest news").performClick()
        menu("Block user")
        compose.await { TestBackend.stub.rows("blocked_user").any { it.str("blocker_id") == me.id.toString() && it.str("blocked_id") == other.id.toString() } }
        menu("Unblock user")
        compose.await { TestBackend.stub.rows("blocked_user").isEmpty() }
        menu("Report message")
        compose.awaitText("Report message: Latest news")
        compose.onNode(hasText("Report") and hasClickAction()).performClick()
        compose.await { message(me, desk, "Report message: Latest news") != null }

        // Delete from the outbox.
        compose.await { compose.onAllNodesWithText("Report message: Latest news").fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasText("Outbox") and hasClickAction()).performClick()
        compose.awaitText("Re: Latest news").performClick()
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.await { compose.onAllNodesWithText("Re: Latest news").fetchSemanticsNodes().isEmpty() }
        compose.await {
            val id = message(me, other, "Re: Latest news")!!.str("id")
            TestBackend.stub.rows("message_sender").single { it.str("message_id") == id }.str("archived_at") != null
        }

        // A swipe to the left deletes from the outbox and from the inbox.
        swipeAway("Photo")
        compose.await { senderRow(message(me, other, "Photo")!!)?.str("archived_at") != null }
        compose.onNode(hasText("Inbox") and hasClickAction()).performClick()
        swipeAway("Latest news")
        compose.await { recipientRow(message(other, me, "Latest news")!!)?.str("archived_at") != null }
    }

    private fun ActivityScenario<MainActivity>.activity(): Activity {
        var activity: Activity? = null
        onActivity { activity = it }
        return activity!!
    }

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /** The stand-in's message from [from] to [to] with [subject], as message_full_info shows it. */
    private fun message(from: TestUser, to: TestUser, subject: String): JsonObject? = TestBackend.stub.rows("message_full_info").firstOrNull {
        it.str("sender_id") == from.id.toString() && it.str("recipient_id") == to.id.toString() && it.str("subject") == subject
    }

    private fun recipientRow(message: JsonObject) = TestBackend.stub.rows("message_recipient").firstOrNull { it.str("message_id") == message.str("id") }

    private fun senderRow(message: JsonObject) = TestBackend.stub.rows("message_sender").firstOrNull { it.str("message_id") == message.str("id") }

    /** Swipes the list row showing [text] to the left and waits until the list no longer shows it. */
    private fun swipeAway(text: String) {
        compose.awaitText(text).performTouchInput { swipeLeft() }
        compose.await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    }

    private fun tap(node: SemanticsNode) = compose.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()

    /** Opens the mailbox's floating menu (the lower of the two "Menu" buttons) and taps [item]. */
    private fun menu(item: String) {
        tap(compose.onAllNodesWithContentDescription("Menu").fetchSemanticsNodes().maxBy { it.boundsInRoot.top })
        compose.awaitText(item).performClick()
    }

    /** Adds a photo from the gallery: the photo grid's add cell, then the picker, whose answer is the host's part. */
    private fun pickPhoto(activity: Activity) {
        val label = compose.onNodeWithText("Fotos").fetchSemanticsNode().boundsInRoot
        tap(compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().first { it.boundsInRoot.top > label.bottom && SemanticsProperties.Text !in it.config })
        compose.awaitText("Aus Galerie wählen").performClick()
        compose.waitForIdle()
        val photo = File(activity.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }.toUri()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(photo))
        compose.waitForIdle()
    }
}
