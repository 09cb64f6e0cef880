package com.ixdeno.zalratia

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.ixdeno.edictacore.data.repository.InvitationRepository
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictacore.domain.InvitationStatus
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RelationStatus
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J7: the People tab: invitations and applications, relations, blocks and reports, with two or more users. */
@RunWith(RobolectricTestRunner::class)
abstract class PeopleTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var app: ActivityScenario<MainActivity>? = null

    /** Closes the activity, so its screens' models (the People tab's among them) go with it. */
    @After
    fun closeApp() {
        app?.close()
    }

    open fun anApplicationIsSentWithdrawnAndAnotherAcceptedOrRejected() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        val other = TestBackend.newUser(AppRole.PASSIVE)
        // The other passive user's application, made beforehand as its own app does.
        storeInvitation(other, active, "Take me")

        // The passive user finds the active one among the participants and applies.
        app = launchApp()
        compose.logIn(passive)
        openPeople("Participants")
        card(active).performClick()
        compose.onNode(hasContentDescription("Apply")).performClick()
        compose.awaitText("Applicatiom")
        compose.awaitText(active.displayName)
        // Without a subject there is nothing to save.
        compose.typeInto(1, "I am reliable.")
        compose.onNode(hasText("Save") and hasClickAction()).assertIsNotEnabled()
        compose.typeInto(0, "Let me serve")
        compose.onNode(hasText("Save") and hasClickAction()).performClick()
        compose.await { invitation("Let me serve")?.get("status")?.jsonPrimitive?.content == "pending" }

        // It is listed as sent, and withdrawn from there.
        compose.awaitText("Invitations").performClick()
        compose.awaitText("Let me serve").performClick()
        compose.onNode(hasContentDescription("Withdraw")).performClick()
        compose.await { invitation("Let me serve")?.get("status")?.jsonPrimitive?.content == "withdrawn" }
        compose.await { compose.onAllNodesWithText("Let me serve").fetchSemanticsNodes().isEmpty() }
        storeInvitation(passive, active, "Second try")

        // The active user rejects one application and accepts the other: a relation of both.
        logOut()
        compose.logIn(active)
        openPeople("Invitations")
        compose.awaitText("Take me").performClick()
        compose.menu("Reject")
        compose.await { invitation("Take me")?.get("status")?.jsonPrimitive?.content == "rejected" }
        compose.awaitText("Second try").performClick()
        compose.onNode(hasContentDescription("Accept")).performClick()
        compose.await { invitation("Second try")?.get("status")?.jsonPrimitive?.content == "accepted" }
        val relations = TestBackend.stub.rows("relations").filter { it.str("passive_id") == passive.id.toString() }
        assertEquals(listOf(active.id.toString()), relations.map { it.str("active_id") })
        compose.awaitText("Connections").performClick()
        card(passive)
        // The acceptance is told to the applicant.
        val told = TestBackend.stub.rows("message").filter { it.str("subject") == "msg_invite_accept_subject" }.map { it.str("id") }
        compose.await { TestBackend.stub.rows("message_recipient").any { it.str("message_id") in told && it.str("recipient_id") == passive.id.toString() } }
    }

    open fun aRelationIsBoundItsTerminationAskedWithdrawnDeniedOrAcceptedAndItsPartnerBlockedAndReported() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        val leaving = TestBackend.newUser(AppRole.PASSIVE)
        val gone = TestBackend.newUser(AppRole.PASSIVE)
        val edicta = TestBackend.newUser(AppRole.ACTIVE)
        TestBackend.asUser(edicta.email, edicta.password) {
            ProfileRepository().run { store(get(edicta.id)!!.copy(handle = "edicta")).getOrThrow() }
        }
        val bound = storeRelation(active, passive, RelationStatus.ACTIVE, requestedAt = null)
        val left = storeRelation(active, leaving, RelationStatus.TERMINATION_REQUESTED, requestedAt = Clock.System.now())
        // Asked two days ago and not answered: accepted by itself when the People tab opens.
        val expired = storeRelation(active, gone, RelationStatus.TERMINATION_REQUESTED, requestedAt = Clock.System.now() - 2.days)

        // The passive partner binds itself, then asks to end the relation, withdraws and asks again.
        app = launchApp()
        compose.logIn(passive)
        openPeople("Connections")
        card(active).performClick()
        compose.menu("Bind me")
        compose.awaitText("Permanent connection!")
        compose.onNode(hasText("Bind me") and hasClickAction()).performClick()
        compose.await { relation(bound)?.str("termination_requires_confirmation") == "true" }
        compose.await { compose.onAllNodes(hasContentDescription("Request termination")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("Request termination")).performClick()
        compose.awaitText("Request delete relation")
        compose.onNode(hasText("Continue") and hasClickAction()).performClick()
        compose.await { relation(bound)?.str("status") == "termination_requested" }
        compose.awaitText("Termination requested")
        compose.onNode(hasContentDescription("Withdraw")).performClick()
        compose.await { relation(bound)?.str("status") == "active" }
        compose.await { compose.onAllNodes(hasContentDescription("Request termination")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("Request termination")).performClick()
        compose.onNode(hasText("Continue") and hasClickAction()).performClick()
        compose.await { relation(bound)?.str("status") == "termination_requested" }
        compose.await { relation(expired) == null }

        // The active side denies one request and accepts the other.
        logOut()
        compose.logIn(active)
        openPeople("Connections")
        compose.awaitText("Termination requested")
        card(passive).performClick()
        compose.menu("Reject")
        compose.await { relation(bound)?.str("status") == "active" }
        // The list is reloaded (the partner's card above the requests) before the next step, whose
        // own reload it would otherwise overwrite.
        compose.await { card(passive).fetchSemanticsNode().boundsInRoot.top < compose.onNodeWithText("Termination requested").fetchSemanticsNode().boundsInRoot.top }
        card(leaving).performClick()
        compose.onNode(hasContentDescription("Accept")).performClick()
        compose.await { relation(left) == null }
        compose.await { compose.onAllNodesWithText(leaving.displayName).fetchSemanticsNodes().isEmpty() }

        // Blocked, the partner's card bears the mark; unblocked, not; reported, the message screen opens as a report.
        card(passive).performClick()
        compose.menu("Block user")
        compose.await { TestBackend.stub.rows("blocked_user").any { it.str("blocker_id") == active.id.toString() && it.str("blocked_id") == passive.id.toString() } }
        card(passive).performClick()
        compose.await { compose.onAllNodes(hasContentDescription("Blocked user")).fetchSemanticsNodes().isNotEmpty() }
        card(passive).performClick()
        compose.menu("Unblock user")
        compose.await { TestBackend.stub.rows("blocked_user").none { it.str("blocked_id") == passive.id.toString() } }
        compose.menu("Report profile")
        compose.awaitText("Report profile: @", substring = true)
        compose.onNode(hasText("Report") and hasClickAction()).assertExists()
    }

    private fun storeInvitation(from: TestUser, to: TestUser, subject: String) = TestBackend.asUser(from.email, from.password) {
        InvitationRepository().store(
            Invitation(
                id = UUID.randomUUID(), createdAt = Clock.System.now(), senderId = from.id, senderName = "", senderAvatarUrl = null,
                recipientId = to.id, recipientName = "", recipientAvatarUrl = null, subject = subject, body = "Please",
                status = InvitationStatus.PENDING, decidedAt = null, terminationRequiresConfirmation = false,
            )
        ).getOrThrow()
    }

    private fun storeRelation(active: TestUser, passive: TestUser, status: RelationStatus, requestedAt: Instant?): UUID =
        TestBackend.asUser(active.email, active.password) {
            val relation = Relation(UUID.randomUUID(), active.id, passive.id, Clock.System.now() - 3.days, status, false, requestedAt)
            RelationRepository().store(relation).getOrThrow()
            relation.id
        }

    private fun relation(id: UUID): JsonObject? = TestBackend.stub.rows("relations").firstOrNull { it.str("id") == id.toString() }

    private fun invitation(subject: String): JsonObject? = TestBackend.stub.rows("pairing_invites").firstOrNull { it.str("subject") == subject }

    private fun JsonObject.str(key: String): String? = get(key)?.jsonPrimitive?.content

    /** The card of [user] in the list (its name and handle), not the partner picker's label. */
    private fun card(user: TestUser): SemanticsNodeInteraction {
        val card = hasText(user.displayName) and hasText("@", substring = true)
        compose.await { compose.onAllNodes(card).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(card)[0]
    }

    /** More → People, then the [section] of its switcher. */
    private fun openPeople(section: String) {
        compose.awaitText("Inbox")
        compose.awaitText("More").performClick()
        compose.awaitText("People").performClick()
        compose.awaitText(section).performClick()
    }

    /** Opens the floating menu of the selection (the lower "Menu" button; the upper one is the side menu's) and taps [item]. */
    private fun logOut() {
        compose.openSideMenu()
        compose.awaitText("Logout").performClick()
        compose.awaitText("Forgot Password")
    }
}

// One test a class: surefire gives each class a test JVM of its own, so no former test's app lives on in it.
class PeopleApplicationTest : PeopleTest() { @Test override fun anApplicationIsSentWithdrawnAndAnotherAcceptedOrRejected() = super.anApplicationIsSentWithdrawnAndAnotherAcceptedOrRejected() }
class PeopleRelationTest : PeopleTest() { @Test override fun aRelationIsBoundItsTerminationAskedWithdrawnDeniedOrAcceptedAndItsPartnerBlockedAndReported() = super.aRelationIsBoundItsTerminationAskedWithdrawnDeniedOrAcceptedAndItsPartnerBlockedAndReported() }
