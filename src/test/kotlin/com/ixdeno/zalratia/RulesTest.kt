/*
 * Drives MainActivity's rule and rule-template screens under Robolectric as users made in
 * TestBackend, and checks both what the screen shows and the rows in TestBackend.stub. Each
 * scenario first relates an active and a passive user through an invitation code. It then opens
 * the Rules tab through openRules and works the forms with the helpers save, toggle, menu and
 * choose, polling rows and message rows with compose.await. The app scenario lives in one field:
 * openRules replaces it, addPhoto delivers the gallery result into its activity, and closeApp
 * closes it after each test. The scenarios are open methods without @Test, and each subclass at
 * the foot marks exactly one of them as its test.
 */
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
import androidx.test.core.app.ApplicationProvider
import com.ixdeno.android.session.AndroidSessionStore
import com.ixdeno.edictacore.data.repository.InvitationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Sex
import kotlin.math.abs
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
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
abstract class RulesTest {
    // The empty rule launches no activity of its own; MainActivity is started by openRules through
    // launchApp, and this rule then finds the nodes of whatever activity is running.
    @get:Rule val compose = createEmptyComposeRule()

    // The active user creates a rule switched off and with a photo, edits it and deletes it. He
    // then creates a template, unpublishes and republishes it, edits it and deletes it. Row values
    // are compared as strings, such as "true" or "inactive".
    open fun createEditAndDeleteARuleAndATemplate() {
        val (active, passive) = relatedPair()
        openRules(active, passive)

        // The description is matched together with a click action so that only the tappable Add
        // button is found.
        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Create rule")
        compose.typeInto(0, "Home by ten")
        compose.typeInto(1, "Every weekday")
        // Switching "Activated?" leaves the new rule inactive; the breach scenario saves without
        // this toggle and gets "Active (1)", so the form starts with the rule switched on.
        toggle("Require photo as proof?")
        toggle("Activated?")
        // The photo is added while the form is still open, so that saving stores it together with
        // the rule.
        addPhoto()
        save()
        compose.awaitText("Inactive (1)")
        compose.awaitText("Home by ten", substring = true)
        // The row is read once here; its id is used below to show that the edit changes this same
        // row rather than adding a new one.
        val rule = rowOf("rules", "title", "Home by ten")
        assertEquals("inactive", rule.str("status"))
        assertEquals("true", rule.str("requires_photo"))
        awaitMessage("msg_rule_create_subject", passive)
        // Polled rather than asserted: the attachment row, linked by rule_id, is only expected at
        // some point after the form has closed.
        compose.await { TestBackend.stub.rows("rule_attachments").any { it.str("rule_id") == rule.str("id") } }

        // Tapping the card selects the rule; the floating menu and the Delete button then act on
        // the selected card.
        compose.onAllNodesWithText("Home by ten", substring = true)[0].performClick()
        menu("Edit")
        compose.awaitText("Edit rule")
        compose.awaitText("Every weekday")
        // The title field is cleared first so that it then holds only the new title.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.typeInto(0, "Home by eleven")
        save()
        compose.awaitText("Home by eleven", substring = true)
        // rowOrNull gives null until the title has changed; matching the old id proves the edit
        // updated the row in place.
        compose.await { rowOrNull("rules", "title", "Home by eleven")?.str("id") == rule.str("id") }

        // The edited rule stays selected.
        compose.onNode(hasContentDescription("Delete") and hasClickAction()).performClick()
        // Deleting a rule keeps its row and only sets status to "archived"; the template delete
        // further down removes its row entirely.
        compose.await { rowOf("rules", "title", "Home by eleven").str("status") == "archived" }
        compose.await { compose.onAllNodesWithText("Home by eleven", substring = true).fetchSemanticsNodes().isEmpty() }

        // The templates: "Templates" in the partner drop-down.
        choose("Templates")
        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Create rule template")
        compose.typeInto(0, "Kneel at the door")
        // Choosing "Specific time" gives the template a start, which the start_at check below
        // depends on.
        compose.onNode(hasText("Specific time") and hasClickAction()).performScrollTo().performClick()
        toggle("Publish in Bazaar?")
        save()
        // A template saved without a category is counted under "No Category".
        compose.awaitText("No Category (1)")
        val template = rowOf("rule_template", "title", "Kneel at the door")
        assertEquals("true", template.str("published"))
        assertNotNull(template.str("start_at"))
        awaitBazarBadges(1)

        compose.onAllNodesWithText("Kneel at the door", substring = true)[0].performClick()
        // The owner of a published template is offered "Remove from Bazaar" but neither "Publish
        // to Bazaar" nor "Suggest".
        menu("Remove from Bazaar", absent = listOf("Publish to Bazaar", "Suggest"))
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
        // Exactly one template of the owner remains after the edit, so editing did not store a
        // second copy.
        assertEquals(1, TestBackend.stub.rows("rule_template").count { it.str("owner_id") == active.id.toString() })
        assertEquals("true", rowOf("rule_template", "title", "Kneel at the gate").str("published")) // an edit keeps it published

        compose.onNode(hasContentDescription("Delete") and hasClickAction()).performClick()
        // Unlike the rule above, the template's row is gone after Delete rather than archived.
        compose.await { TestBackend.stub.rows("rule_template").none { it.str("owner_id") == active.id.toString() } }
        compose.await { compose.onAllNodesWithText("Kneel at the gate", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    // The passive user suggests a rule and suggests one of her own templates, and the active user
    // accepts the first and rejects the second. openRules(passive, active) logs in as the passive
    // side, where Add opens "Suggest rule".
    open fun thePassiveSuggestsAndTheActiveAcceptsOrRejects() {
        val (active, passive) = relatedPair()
        openRules(passive, active)
        // The passive side's Add suggests.
        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Suggest rule")
        compose.typeInto(0, "Call every night")
        save()
        compose.awaitText("Suggested (1)")
        // A rule made by the passive side is stored as a draft.
        assertEquals("draft", rowOf("rules", "title", "Call every night").str("status"))
        awaitMessage("msg_rule_draft_create_subject", active)

        // A template of the passive's own, suggested to the one partner.
        choose("Templates")
        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Create rule template")
        compose.typeInto(0, "Fold the laundry")
        save()
        compose.awaitText("Fold the laundry", substring = true).performClick()
        // On the passive side the template menu offers "Suggest" but not publishing or assigning;
        // suggesting stores a draft rule under the template's title.
        menu("Suggest", absent = listOf("Publish to Bazaar", "Assign template to sub(s)"))
        compose.await { rowOrNull("rules", "title", "Fold the laundry")?.str("status") == "draft" }

        // The app is relaunched with the active user logged in, and both drafts are counted under
        // Suggested.
        openRules(active, passive)
        compose.awaitText("Suggested (2)")
        compose.onAllNodesWithText("Call every night", substring = true)[0].performClick()
        // A draft's menu offers Accept but neither "Breach" nor "Delete".
        menu("Accept", absent = listOf("Breach", "Delete"))
        awaitMessage("msg_rule_draft_accept_subject", passive)
        // Accepting archives the draft, and the next line shows that a template with the same
        // title is now owned by the active user.
        compose.await { rowOf("rules", "title", "Call every night").str("status") == "archived" }
        assertEquals(active.id.toString(), rowOf("rule_template", "title", "Call every night").str("owner_id"))
        compose.awaitText("Suggested (1)") // the list reloaded, so that no later reload overtakes the next one

        compose.onAllNodesWithText("Fold the laundry", substring = true)[0].performClick()
        menu("Reject")
        awaitMessage("msg_rule_draft_reject_subject", passive)
        compose.await { rowOf("rules", "title", "Fold the laundry").str("status") == "archived" }
        // The Suggested group stays on screen with no count once it is empty, so the awaited text
        // loses its " (n)".
        compose.awaitText("Suggested")
        compose.await { compose.onAllNodesWithText("Suggested (", substring = true).fetchSemanticsNodes().isEmpty() }

        // The accepted suggestion stands among the active's templates.
        choose("Templates")
        compose.awaitText("Call every night", substring = true)
    }

    // A single active rule goes through breach, forgiveness, an immediate and a daily proof
    // request, pause and activation, and then the passive user's confession. Each step is checked
    // through the rule's breaches count, its status, task rows or a message to the other side.
    open fun breachExcuseProofActivationAndConfession() {
        val (active, passive) = relatedPair()
        openRules(active, passive)
        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Create rule")
        compose.typeInto(0, "No sweets")
        save()
        compose.awaitText("Active (1)")
        // The id is nullable here; the later calls assert it with !!.
        val ruleId = rowOf("rules", "title", "No sweets").str("id")

        compose.onAllNodesWithText("No sweets", substring = true)[0].performClick()
        // No breach yet, so nothing to excuse.
        menu("Breach", absent = listOf("Forgiveness", "Confession", "Activate"))
        awaitMessage("msg_rule_breach_subject", passive)
        // Breaches are read as text: "1" after one breach, and "0" again after the forgiveness
        // below.
        compose.await { rowOf("rules", "id", ruleId!!).str("breaches") == "1" }
        // Waits for the count of 1 on the selected card.
        compose.awaitText("1")

        menu("Forgiveness")
        awaitMessage("msg_rule_excuse_subject", passive)
        compose.await { rowOf("rules", "id", ruleId!!).str("breaches") == "0" }

        menu("Request proof")
        awaitMessage("msg_rule_request_proof_subject", passive)
        // An immediate proof request is a task row whose object_id is the rule's id, with status
        // "new".
        compose.await { TestBackend.stub.rows("task").any { it.str("object_id") == ruleId && it.str("status") == "new" } }

        // A proof later, daily: the time plan screen gives its start and repetition; stored as an active daily schedule.
        menu("Request proof later")
        compose.awaitText("Specific time")
        compose.onNode(hasText("Specific time") and hasClickAction()).performScrollTo().performClick()
        compose.onNode(hasText("Daily") and hasClickAction()).performScrollTo().performClick()
        save()
        compose.await { TestBackend.stub.rows("task").any { it.str("object_id") == ruleId && it.str("start_at") != null } }
        // Exactly one task of this rule is an active schedule, and its repeat type is "daily".
        assertEquals(listOf("daily"), TestBackend.stub.rows("task").filter { it.str("object_id") == ruleId && it.str("status") == "schedule_active" }.map { it.str("repeat_type") })

        menu("Pause", absent = listOf("Activate"))
        awaitMessage("msg_rule_deactivate_subject", passive)
        compose.awaitText("Inactive (1)")
        assertEquals("inactive", rowOf("rules", "id", ruleId!!).str("status"))
        // An inactive rule offers Activate but no Breach, Pause or Request proof.
        menu("Activate", absent = listOf("Breach", "Pause", "Request proof"))
        awaitMessage("msg_rule_activate_subject", passive)
        compose.awaitText("Active (1)")

        // Relaunched as the passive user, whose menu offers only the confession and none of the
        // active side's actions.
        openRules(passive, active)
        compose.onAllNodesWithText("No sweets", substring = true)[0].performClick()
        menu("Confession", absent = listOf("Breach", "Forgiveness", "Pause", "Delete"))
        awaitMessage("msg_rule_confession_subject", active)
        // The confession counts as a breach and raises breaches from 0 to 1.
        compose.await { rowOf("rules", "id", ruleId).str("breaches") == "1" }

        // The proof request's card: its subject as the title, the request below it.
        compose.onNode(hasText("Tasks") and hasClickAction()).performClick()
        // The card node's Text entries are read in order; the first is asserted to be the title.
        val card = compose.awaitText("Prove Compliance with rule").fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }
        assertEquals("Prove Compliance with rule", card.first())
    }

    // The active user is related to two passive users, so assigning a template opens the relation
    // picker. Only the second partner is picked.
    open fun aTemplateIsAssignedToThePartnersPickedInTheRelationPicker() {
        val (active, first) = relatedPair()
        val second = relateTo(active)
        openRules(active, first)
        choose("Templates")
        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Create rule template")
        compose.typeInto(0, "Ask before going out")
        save()
        compose.awaitText("Ask before going out", substring = true).performClick()
        menu("Assign template to sub(s)")
        // Two relations: the relation picker asks which.
        compose.awaitText("Confirm")
        compose.awaitText(second.displayName, substring = true)
        compose.onAllNodesWithText(second.displayName, substring = true)[0].performClick()
        compose.onNode(hasText("Confirm") and hasClickAction()).performClick()

        // Finds the relation row by its passive_id; first throws if the partner has no relation
        // row.
        val relationWith = { partner: TestUser -> TestBackend.stub.rows("relations").first { it.str("passive_id") == partner.id.toString() }.str("id") }
        compose.await { TestBackend.stub.rows("rules").any { it.str("title") == "Ask before going out" && it.str("relation_id") == relationWith(second) } }
        val assigned = TestBackend.stub.rows("rules").filter { it.str("title") == "Ask before going out" }
        // The list holds exactly one entry, so only the picked partner received a rule, and it is
        // active.
        assertEquals(listOf("active"), assigned.map { it.str("status") })
        choose(second.displayName)
        compose.awaitText("Ask before going out", substring = true)
    }

    // ----- helpers -----

    private var app: ActivityScenario<MainActivity>? = null

    // The app field is null when a scenario never opened the app, and then nothing is closed.
    @After
    fun closeApp() {
        app?.close()
    }

    /** An active and a passive user, related through an invitation code the one makes and the other redeems. */
    private fun relatedPair(): Pair<TestUser, TestUser> {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        // relateTo creates the passive user and links her to the active one.
        return active to relateTo(active)
    }

    /** A new passive user who redeems [active]'s invitation code. */
    private fun relateTo(active: TestUser): TestUser {
        val passive = TestBackend.newUser(AppRole.PASSIVE, Sex.FEMALE)
        // Runs as the active user; the code is asserted non-null with !!.
        val code = TestBackend.asUser(active.email, active.password) { InvitationRepository().generateInvitationCode()!! }
        // The passive user redeems the same code, which relates the two.
        TestBackend.asUser(passive.email, passive.password) { InvitationRepository().redeemInvitationCode(code) }
        return passive
    }

    /** Starts the app anew, logs [user] in, chooses the relation with [partner] in the partner drop-down, and opens the Rules tab. */
    private fun openRules(user: TestUser, partner: TestUser) {
        // The running app is closed before the new launch, and the field is overwritten just
        // below.
        app?.close()
        // A former user's stored session would be restored: this login is another device's.
        AndroidSessionStore(ApplicationProvider.getApplicationContext()).clear()
        // Kept in the field so that addPhoto and closeApp reach this launch.
        app = launchApp()
        compose.logIn(user)
        // The partner is chosen before the tab, so the Rules tab opens on that relation.
        choose(partner.displayName)
        compose.onNode(hasText("Rules") and hasClickAction()).performClick()
    }

    /** Taps the photo grid's add cell, then "from the gallery", and plays the gallery's answer: a picked image. */
    private fun addPhoto() {
        // Scrolling to Save brings the photo section on screen before positions are read.
        compose.onNode(hasText("Save") and hasClickAction()).performScrollTo()
        val labelTop = compose.onNode(hasText("Fotos")).fetchSemanticsNode().positionInRoot.y
        val cells = compose.onAllNodes(hasClickAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
        // The add cell is the topmost clickable node without text that lies below the "Fotos"
        // label; minBy throws when no such node exists.
        cells[cells.fetchSemanticsNodes().withIndex().filter { it.value.positionInRoot.y > labelTop }.minBy { it.value.positionInRoot.y }.index].performClick()
        compose.awaitText("Aus Galerie wählen")
        compose.onNode(hasText("Aus Galerie wählen") and hasClickAction()).performClick()
        // Lets the gallery choice start its activity for result before that request is read below.
        compose.waitForIdle()
        val picked = Uri.parse("content://gallery.test/photos/1.png")
        // The content resolver is set to return PHOTO for the uri, and the pending request is
        // answered with RESULT_OK and the uri as data, as a gallery would answer.
        app!!.onActivity { activity ->
            shadowOf(activity.application.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(PHOTO) }
            val request = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "no picker was started" }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        // Lets the app read the picked image and update the form before the caller saves.
        compose.waitForIdle()
    }

    /** Chooses [option] (a partner's name or "Templates") in the partner drop-down at the top. */
    private fun choose(option: String) {
        // Matches the drop-down's current value, the node whose parent has the DropdownList role.
        val current = hasParent(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList))
        // The drop-down opens once its relations are loaded.
        compose.await { compose.onAllNodes(current and isEnabled() and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // Chosen even when its name shows already: a relation of a former login may be selected, under the first name.
        compose.onNode(current).performClick()
        // Options are matched without the current value, so the entry already shown is not
        // mistaken for the menu item.
        compose.await { compose.onAllNodes(hasText(option) and hasClickAction() and !current).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(option) and hasClickAction() and !current).performClick()
        // Done once the drop-down shows the option as its value.
        compose.await { compose.onAllNodes(current and hasText(option)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Taps Save at the foot of the form and waits until the form has closed. */
    private fun save() {
        compose.onNode(hasText("Save") and hasClickAction()).performScrollTo().performClick()
        // The form counts as closed once no tappable Save is left.
        compose.await { compose.onAllNodes(hasText("Save") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
    }

    /** Taps the switch in the row of [label]. */
    private fun toggle(label: String) {
        val node = compose.onNode(hasText(label)).fetchSemanticsNode()
        val y = node.positionInRoot.y + node.size.height / 2
        val switches = compose.onAllNodes(isToggleable())
        // The switch whose vertical centre is nearest the label's centre is taken. For example,
        // with the label centred at 400 and switches centred at 380 and 460, the gaps are 20 and
        // 60, so the first switch is tapped.
        switches[switches.fetchSemanticsNodes().withIndex().minBy { abs(it.value.positionInRoot.y + it.value.size.height / 2 - y) }.index].performScrollTo().performClick()
    }

    /** Opens the floating action menu, checks that it offers none of [absent], and taps [item]. */
    private fun menu(item: String, absent: List<String> = emptyList()) {
        compose.waitForIdle()
        val menus = compose.onAllNodes(hasContentDescription("Menu") and hasClickAction())
        // The side menu's button is at the top, the floating menu at the bottom.
        val index = menus.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index
        menus[index].performClick()
        compose.awaitText(item)
        // The absent items are checked while the menu is open and before the item is tapped.
        for (other in absent) assertTrue("$other offered", compose.onAllNodes(hasText(other) and hasClickAction()).fetchSemanticsNodes().isEmpty())
        compose.onNode(hasText(item) and hasClickAction()).performClick()
    }

    /** Waits until the spinner is gone and [count] cards show the "published in the Bazaar" badge (unselected cards show it). */
    private fun awaitBazarBadges(count: Int) = compose.await {
        // Counting only after every progress indicator is gone keeps a list that is still loading
        // from matching early.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() &&
            compose.onAllNodes(hasContentDescription("Published in bazar", substring = true)).fetchSemanticsNodes().size == count
    }

    // Takes the last matching row in the table's row list.
    private fun rowOrNull(table: String, column: String, value: String): JsonObject? =
        TestBackend.stub.rows(table).lastOrNull { it.str(column) == value }

    // Fails with the table, column and value when no row matches.
    private fun rowOf(table: String, column: String, value: String): JsonObject =
        checkNotNull(rowOrNull(table, column, value)) { "no $table row with $column=$value" }

    /** Waits until the stand-in holds a message with [subject] for [recipient]. */
    private fun awaitMessage(subject: String, recipient: TestUser) = compose.await {
        // The recipient is compared through the string form of the user's id.
        TestBackend.stub.rows("message_full_info").any { it.str("subject") == subject && it.str("recipient_id") == recipient.id.toString() }
    }
}

// One test a class: surefire gives each class a test JVM of its own, so no former test's app lives on in it.
class RulesCreateTest : RulesTest() { @Test override fun createEditAndDeleteARuleAndATemplate() = super.createEditAndDeleteARuleAndATemplate() }
/**
 * Like the class above it, this one marks the inherited scenario as a test and calls the base
 * method.
 */
class RulesSuggestionTest : RulesTest() { @Test override fun thePassiveSuggestsAndTheActiveAcceptsOrRejects() = super.thePassiveSuggestsAndTheActiveAcceptsOrRejects() }
class RulesBreachTest : RulesTest() { @Test override fun breachExcuseProofActivationAndConfession() = super.breachExcuseProofActivationAndConfession() }
class RulesAssignTest : RulesTest() { @Test override fun aTemplateIsAssignedToThePartnersPickedInTheRelationPicker() = super.aTemplateIsAssignedToThePartnersPickedInTheRelationPicker() }
