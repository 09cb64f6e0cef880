package com.ixdeno.zalratia

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixdeno.android.session.AndroidSessionStore
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.PunishmentRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentStatus
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.util.generateProofCode
import java.io.File
import java.util.UUID
import kotlin.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J12: punishments and punishment templates, driven through MainActivity by an active and a passive user in a relation. */
@RunWith(RobolectricTestRunner::class)
abstract class PunishmentsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The active user creates (with a photo and a code), edits and deletes a punishment, plans one
     * three times within a timespan, then creates a template, publishes, unpublishes, edits,
     * assigns it to both his partners through the relation picker and deletes it.
     */
    open fun createEditDeletePublishAndAssign() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        val other = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        relate(active, other)
        val household = category(active, "Household")
        val photo = File.createTempFile("lines", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 4, 5, 6)) }
        val scenario = open(active)
        compose.awaitText(passive.displayName)

        compose.tapIcon("Add")
        compose.awaitText("Create punishment")
        compose.typeInto(0, "Write lines")
        compose.typeInto(1, "A hundred times")
        compose.toggle("Require photo as proof?")
        compose.toggle("Proof-photo must contain randomly generated code?")
        compose.addPhoto(scenario, photo)
        save()
        compose.awaitText("Assigned (1)")
        val lines = rowsWhere("punishment", "title", "Write lines").single()
        assertEquals("new", lines.str("status"))
        assertEquals("true", lines.str("requires_code"))
        assertNotNull(lines.str("proof_code"))
        val linesId = lines.str("id")!!
        compose.awaitMessage("msg_punishment_create_subject", linesId)
        compose.await { rowsWhere("punishment_assignment_attachment", "punishment_id", linesId).size == 1 }

        compose.tap("Write lines", substring = true)
        compose.menu("Edit")
        compose.awaitText("Edit punishment")
        compose.awaitText("A hundred times")
        compose.replaceIn(0, "Write more lines")
        save()
        compose.await { rowsWhere("punishment", "id", linesId).single().str("title") == "Write more lines" }
        assertEquals(1, rowsWhere("punishment", "relation_id", lines.str("relation_id")!!).size)
        compose.awaitText("Write more lines", substring = true)
        compose.tapIcon("Delete")
        compose.await { rowsWhere("punishment", "id", linesId).single().str("status") == "archived" }
        compose.await { compose.onAllNodesWithText("Write more lines", substring = true).fetchSemanticsNodes().isEmpty() }

        // Three times within a timespan, each in the middle of its third, shown as a hint until it starts.
        compose.tapIcon("Add")
        compose.typeInto(0, "Stand in the corner")
        compose.tap("Timespan")
        compose.tap("Hint")
        repeat(2) { compose.inRow("Repetitions", hasContentDescription("action_increase")).performClick() }
        save()
        compose.await { rowsWhere("punishment", "title", "Stand in the corner").size == 3 }
        assertEquals(listOf("hint"), rowsWhere("punishment", "title", "Stand in the corner").map { it.str("visibility_until_start") }.distinct())
        compose.awaitText("Assigned (3)")

        // The templates: the partner drop-down's last entry.
        compose.tap(passive.displayName)
        compose.tap("Templates")
        compose.awaitText("Household")
        compose.tapIcon("Add")
        compose.awaitText("Create punishment template")
        compose.typeInto(0, "Cold shower")
        compose.awaitText("Household")
        save()
        compose.awaitText("Household (1)")
        val template = rowsWhere("punishment_template", "title", "Cold shower").single()
        assertEquals(household, template.str("category_id"))
        assertEquals(active.id.toString(), template.str("owner_id"))
        val templateId = template.str("id")!!

        compose.tap("Cold shower", substring = true)
        compose.menu("Publish to Bazaar")
        compose.await { rowsWhere("punishment_template", "id", templateId).single().str("published") == "true" }
        compose.awaitCheckmark()
        compose.await { compose.onAllNodesWithContentDescription("Published in bazar").fetchSemanticsNodes().isNotEmpty() }

        compose.tap("Cold shower", substring = true)
        compose.menu("Edit")
        compose.awaitText("Edit punishment template")
        compose.awaitText("Cold shower")
        compose.replaceIn(0, "Ice bath")
        save()
        compose.await { rowsWhere("punishment_template", "id", templateId).single().str("title") == "Ice bath" }
        assertEquals("true", rowsWhere("punishment_template", "id", templateId).single().str("published")) // an edit keeps it published
        compose.awaitText("Ice bath", substring = true) // still selected
        compose.menu("Remove from Bazaar")
        compose.await { rowsWhere("punishment_template", "id", templateId).single().str("published") == "false" }
        compose.awaitCheckmark()
        compose.tap("Ice bath", substring = true)
        compose.menu("Assign template to sub(s)")
        compose.awaitText("Select partner")
        compose.tap(passive.displayName, substring = true)
        compose.tap(other.displayName, substring = true)
        compose.tap("Confirm")
        compose.await { rowsWhere("punishment", "title", "Ice bath").map { it.str("relation_id") }.toSet().size == 2 }
        assertEquals(listOf("new", "new"), rowsWhere("punishment", "title", "Ice bath").map { it.str("status") })
        compose.awaitCheckmark()
        compose.tapIcon("Delete") // the template is still selected
        compose.await { rowsWhere("punishment_template", "id", templateId).isEmpty() }
        compose.await { compose.onAllNodesWithText("Ice bath").fetchSemanticsNodes().isEmpty() }
    }

    /** The passive user suggests a punishment and one of his templates; the active one accepts the first and rejects the second. */
    open fun suggestAcceptAndReject() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        open(passive)
        compose.awaitText(active.displayName) // the relation is selected
        compose.tapIcon("Add")
        compose.awaitText("Suggest punishment")
        compose.typeInto(0, "No phone tonight")
        save()
        compose.awaitText("Suggested (1)")
        val phone = rowsWhere("punishment", "title", "No phone tonight").single()
        assertEquals("draft", phone.str("status"))
        compose.awaitMessage("msg_punishment_draft_create_subject", phone.str("id")!!)

        compose.tap(active.displayName)
        compose.tap("Templates")
        compose.tapIcon("Add")
        compose.awaitText("Create punishment template")
        compose.typeInto(0, "Early to bed")
        save()
        compose.awaitText("No Category (1)")
        compose.tap("Early to bed", substring = true)
        compose.menu("Suggest")
        compose.await { rowsWhere("punishment", "title", "Early to bed").singleOrNull()?.str("status") == "draft" }
        // The suggestion is done (its attachments copied) when the spinner is gone.
        compose.await { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        val bed = rowsWhere("punishment", "title", "Early to bed").single()
        assertEquals(phone.str("relation_id"), bed.str("relation_id"))

        compose.switchTo(active)
        compose.acceptAndReject("Punishements", "punishment", phone, bed, active.id)
    }

    /**
     * The passive user sees three punishments (so they start), proves them (one with its code and a
     * photo); the active one accepts, rejects and asks to redo them.
     */
    open fun proofSeenAcceptRejectRedo() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        val lines = assign(active, "Write lines", photo = true)
        val corner = assign(active, "Stand in the corner")
        val dishes = assign(active, "Do the dishes")
        val photo = File.createTempFile("proof", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        val scenario = open(passive)
        compose.awaitText("To Do (3)") // seen, so started
        assertEquals("active", rowsWhere("punishment", "id", lines.id.toString()).single().str("status"))
        assertNotNull(rowsWhere("punishment", "id", lines.id.toString()).single().str("read_at"))

        val punishments = listOf(lines, corner, dishes).map { it.id to it.subject }
        compose.proveAll(scenario, "punishment", punishments, lines.proofCode!!, photo)

        compose.switchTo(active)
        compose.tap("Punishements")
        compose.awaitText("For review (3)")
        // Under review a card shows the proof's text and, with the proof's photo, the photo mark.
        compose.awaitText("Proof of Write lines", substring = true)
        assertEquals(1, compose.onAllNodes(hasContentDescription("Has photos", substring = true)).fetchSemanticsNodes().size)
        compose.reviewAll("punishment", punishments)
        compose.awaitText("Punishments fulfilled (1)")
    }

    // ----- helpers -----

    /** Taps Save at the foot of the form and waits until the form has closed. */
    private fun save() {
        compose.tap("Save")
        compose.await { compose.onAllNodes(hasText("Save") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
    }

    private var app: ActivityScenario<MainActivity>? = null

    @After
    fun closeApp() {
        app?.close()
    }

    /**
     * Starts the app anew, as a new process (a former test's stored session and selected relation
     * left aside), logs [user] in and opens the Punishments tab.
     */
    private fun open(user: TestUser): ActivityScenario<MainActivity> {
        AndroidSessionStore(ApplicationProvider.getApplicationContext()).clear()
        AppStore.setSelectedRelationId(null)
        return launchApp().also { app = it }.also {
            compose.logIn(user)
            compose.tap("Punishements")
        }
    }

    /** A punishment of the active user's relation, stored through the app's repository as the create step stores it. */
    private fun assign(active: TestUser, title: String, photo: Boolean = false): Punishment =
        TestBackend.asUser(active.email, active.password) {
            val now = Clock.System.now()
            Punishment(
                id = UUID.randomUUID(), relationId = RelationRepository().getRelations(active.id).single().id,
                subject = title, body = null, status = PunishmentStatus.NEW, createdAt = now, updatedAt = now,
                requiresPhoto = photo, requiresCode = photo, proofCode = if (photo) generateProofCode() else null,
                visibilityUntilStart = VisibilityUntilStartMode.VISIBLE, schedule = Schedule(),
            ).also { PunishmentRepository().store(it).getOrThrow() }
        }
}

// One test a class: surefire gives each class a test JVM of its own, so no former test's app lives on in it.
class PunishmentsCreateTest : PunishmentsTest() { @Test override fun createEditDeletePublishAndAssign() = super.createEditDeletePublishAndAssign() }
class PunishmentsSuggestionTest : PunishmentsTest() { @Test override fun suggestAcceptAndReject() = super.suggestAcceptAndReject() }
class PunishmentsProofTest : PunishmentsTest() { @Test override fun proofSeenAcceptRejectRedo() = super.proofSeenAcceptRejectRedo() }
