package com.ixdeno.zalratia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ActivityScenario
import com.ixdeno.edictacore.data.repository.InvitationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Sex
import kotlin.math.abs
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import stubs.str

/** A few bytes standing for a picked photo. */
private val PHOTO = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3, 4)

/** J11: rules and rule templates, driven through MainActivity by an active and a passive user in a relation. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun createEditAndDeleteARuleAndATemplate() {
        val (active, passive) = relatedPair()
        val app = openRules(active, passive)

        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Create rule")
        compose.typeInto(0, "Home by ten")
        compose.typeInto(1, "Every weekday")
        toggle("Require photo as proof?")
        addPhoto(app)
        save()
        compose.awaitText("Active (1)")
        compose.awaitText("Home by ten")
        val rule = rowOf("rules", "title", "Home by ten")
        assertEquals("active", rule.str("status"))
        assertEquals("true", rule.str("requires_photo"))
        awaitMessage("msg_rule_create_subject", passive)
        compose.await { TestBackend.stub.rows("rule_attachments").any { it.str("rule_id") == rule.str("id") } }

        compose.onAllNodesWithText("Home by ten", substring = true)[0].performClick()
        menu("Edit")
        compose.awaitText("Edit rule")
        compose.awaitText("Every weekday")
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.typeInto(0, "Home by eleven")
        save()
        compose.awaitText("Home by eleven", substring = true)
        compose.await { rowOrNull("rules", "title", "Home by eleven")?.str("id") == rule.str("id") }

        // The edited rule stays selected.
        compose.onNode(hasContentDescription("Delete") and hasClickAction()).performClick()
        compose.await { rowOf("rules", "title", "Home by eleven").str("status") == "archived" }
        compose.await { compose.onAllNodesWithText("Home by eleven", substring = true).fetchSemanticsNodes().isEmpty() }

        // The templates: "Templates" in the partner drop-down.
        choose("Templates")
        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Create rule template")
        compose.typeInto(0, "Kneel at the door")
        toggle("Publish in Bazaar?")
        save()
        compose.awaitText("Kneel at the door")
        compose.awaitText("No Category (1)")
        assertEquals("true", rowOf("rule_template", "title", "Kneel at the door").str("published"))

        compose.onAllNodesWithText("Kneel at the door", substring = true)[0].performClick()
        menu("Remove from Bazaar")
        compose.await { rowOf("rule_template", "title", "Kneel at the door").str("published") == "false" }
        awaitBazarBadges(0)
        compose.onAllNodesWithText("Kneel at the door", substring = true)[0].performClick()
        menu("Publish to Bazaar")
        compose.await { rowOf("rule_template", "title", "Kneel at the door").str("published") == "true" }
        awaitBazarBadges(1)

        compose.onAllNodesWithText("Kneel at the door", substring = true)[0].performClick()
        menu("Edit")
        compose.awaitText("Edit rule template")
        compose.awaitText("Kneel at the door")
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.typeInto(0, "Kneel at the gate")
        save()
        compose.awaitText("Kneel at the gate", substring = true)
        assertEquals(1, TestBackend.stub.rows("rule_template").count { it.str("owner_id") == active.id.toString() })

        compose.onNode(hasContentDescription("Delete") and hasClickAction()).performClick()
        compose.await { TestBackend.stub.rows("rule_template").none { it.str("owner_id") == active.id.toString() } }
        compose.await { compose.onAllNodesWithText("Kneel at the gate", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    // ----- helpers -----

    /** An active and a passive user, related through an invitation code the one makes and the other redeems. */
    private fun relatedPair(): Pair<TestUser, TestUser> {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE, Sex.FEMALE)
        val code = TestBackend.asUser(active.email, active.password) { InvitationRepository().generateInvitationCode()!! }
        TestBackend.asUser(passive.email, passive.password) { InvitationRepository().redeemInvitationCode(code) }
        return active to passive
    }

    /** Logs [user] in, chooses the relation with [partner] in the partner drop-down, and opens the Rules tab. */
    private fun openRules(user: TestUser, partner: TestUser): ActivityScenario<MainActivity> {
        val app = launchApp()
        compose.logIn(user)
        choose(partner.displayName)
        compose.onNode(hasText("Rules") and hasClickAction()).performClick()
        return app
    }

    /** Taps the photo grid's add cell, then "from the gallery", and plays the gallery's answer: a picked image. */
    private fun addPhoto(app: ActivityScenario<MainActivity>) {
        compose.onNode(hasText("Save") and hasClickAction()).performScrollTo()
        val labelTop = compose.onNode(hasText("Fotos")).fetchSemanticsNode().positionInRoot.y
        val cells = compose.onAllNodes(hasClickAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
        cells[cells.fetchSemanticsNodes().withIndex().filter { it.value.positionInRoot.y > labelTop }.minBy { it.value.positionInRoot.y }.index].performClick()
        compose.awaitText("Aus Galerie wählen")
        compose.onNode(hasText("Aus Galerie wählen") and hasClickAction()).performClick()
        compose.waitForIdle()
        val picked = Uri.parse("content://gallery.test/photos/1.png")
        app.onActivity { activity ->
            shadowOf(activity.application.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(PHOTO) }
            val request = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "no picker was started" }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        compose.waitForIdle()
    }

    /** Chooses [option] (a partner's name or "Templates") in the partner drop-down at the top. */
    private fun choose(option: String) {
        val current = hasParent(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList))
        // The drop-down opens once its relations are loaded.
        compose.await { compose.onAllNodes(current and isEnabled() and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        if (compose.onAllNodes(current and hasText(option)).fetchSemanticsNodes().isNotEmpty()) return
        compose.onNode(current).performClick()
        compose.await { compose.onAllNodes(hasText(option) and hasClickAction() and !current).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(option) and hasClickAction() and !current).performClick()
        compose.await { compose.onAllNodes(current and hasText(option)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Taps Save at the foot of the form and waits until the form has closed. */
    private fun save() {
        compose.onNode(hasText("Save") and hasClickAction()).performScrollTo().performClick()
        compose.await { compose.onAllNodes(hasText("Save") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
    }

    /** Taps the switch in the row of [label]. */
    private fun toggle(label: String) {
        val node = compose.onNode(hasText(label)).fetchSemanticsNode()
        val y = node.positionInRoot.y + node.size.height / 2
        val switches = compose.onAllNodes(isToggleable())
        switches[switches.fetchSemanticsNodes().withIndex().minBy { abs(it.value.positionInRoot.y + it.value.size.height / 2 - y) }.index].performScrollTo().performClick()
    }

    /** Opens the floating action menu and taps [item]. */
    private fun menu(item: String) {
        compose.waitForIdle()
        val menus = compose.onAllNodes(hasContentDescription("Menu") and hasClickAction())
        // The side menu's button is at the top, the floating menu at the bottom.
        val index = menus.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index
        menus[index].performClick()
        compose.awaitText(item)
        compose.onNode(hasText(item) and hasClickAction()).performClick()
    }

    /** Waits until the spinner is gone and [count] cards show the "published in the Bazaar" badge (unselected cards show it). */
    private fun awaitBazarBadges(count: Int) = compose.await {
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() &&
            compose.onAllNodes(hasContentDescription("Published in bazar", substring = true)).fetchSemanticsNodes().size == count
    }

    private fun rowOrNull(table: String, column: String, value: String): JsonObject? =
        TestBackend.stub.rows(table).lastOrNull { it.str(column) == value }

    private fun rowOf(table: String, column: String, value: String): JsonObject =
        checkNotNull(rowOrNull(table, column, value)) { "no $table row with $column=$value" }

    /** Waits until the stand-in holds a message with [subject] for [recipient]. */
    private fun awaitMessage(subject: String, recipient: TestUser) = compose.await {
        TestBackend.stub.rows("message_full_info").any { it.str("subject") == subject && it.str("recipient_id") == recipient.id.toString() }
    }
}
