package com.ixdeno.zalratia

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ixdeno.edictacore.data.dto.CategoryDto
import com.ixdeno.edictacore.data.repository.InvitationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Relates [active] and [passive] as the app does: the active one's invitation code, redeemed by the passive one. */
internal fun relate(active: TestUser, passive: TestUser) {
    val code = TestBackend.asUser(active.email, active.password) { InvitationRepository().generateInvitationCode() }!!
    TestBackend.asUser(passive.email, passive.password) { InvitationRepository().redeemInvitationCode(code) }
}

/** A template category of [owner], as the Categories tab stores it. */
internal fun category(owner: TestUser, title: String): String = UUID.randomUUID().toString().also { id ->
    TestBackend.asUser(owner.email, owner.password) { SupabaseHttpClient.post("/rest/v1/template_category", CategoryDto(id, owner.id.toString(), title)) }
}

/** Taps the clickable node that shows [text], scrolled into view where it lies in a scrolled column. */
internal fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    await { onAllNodes(hasText(text, substring = substring) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(text, substring = substring) and hasClickAction())[0].apply { runCatching { performScrollTo() } }.performClick()
}

/** Taps the button whose icon is described as [description]. */
internal fun ComposeTestRule.tapIcon(description: String) {
    await { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
    onAllNodesWithContentDescription(description)[0].performClick()
}

/** Flips the switch in the row of [label]. */
internal fun ComposeTestRule.toggle(label: String) {
    awaitText(label).apply { runCatching { performScrollTo() } }
    val y = onAllNodesWithText(label)[0].fetchSemanticsNode().boundsInRoot.center.y
    val switches = onAllNodes(isToggleable())
    switches[switches.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }].performClick()
}

/** Replaces the text of the [index]th text field. */
internal fun ComposeTestRule.replaceIn(index: Int, value: String) {
    waitForIdle()
    onAllNodes(hasSetTextAction())[index].performTextReplacement(value)
}

/** Waits until no dialog, popup or checkmark lies over the screen. */
internal fun ComposeTestRule.awaitSettled() = await { onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }

/** Waits for the checkmark that tells of a success, and until it is gone. */
internal fun ComposeTestRule.awaitCheckmark() {
    await { onAllNodesWithContentDescription("Success").fetchSemanticsNodes().isNotEmpty() }
    mainClock.advanceTimeBy(1_100) // it stays a second, by the composition's clock
    await { onAllNodesWithContentDescription("Success").fetchSemanticsNodes().isEmpty() }
}

/** Opens the tab's floating menu (the lowest "Menu" button; the top one opens the side menu) and taps its item [title]. */
internal fun ComposeTestRule.menu(title: String) {
    awaitSettled()
    val buttons = onAllNodesWithContentDescription("Menu")
    buttons[buttons.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index].performClick()
    tap(title)
}

/** The stand-in's rows of [table] whose [column] is [value]. */
internal fun rowsWhere(table: String, column: String, value: String): List<JsonObject> =
    TestBackend.stub.rows(table).filter { it[column]?.jsonPrimitive?.content == value }

internal fun JsonObject.str(column: String): String? = this[column]?.jsonPrimitive?.takeUnless { it is kotlinx.serialization.json.JsonNull }?.content

/** Waits until the stand-in holds a message of [subject] about [objectId]. */
internal fun ComposeTestRule.awaitMessage(subject: String, objectId: String) =
    await { TestBackend.stub.rows("message").any { it.str("subject") == subject && it.str("object_id") == objectId } }

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The active user creates, edits and deletes a task, then a template, which he publishes and unpublishes. */
    @Test
    fun createEditDelete() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        val household = category(active, "Household")
        launchApp()
        compose.logIn(active)
        compose.tap("Tasks")
        compose.awaitText(passive.displayName)

        compose.tapIcon("Add")
        compose.awaitText("Create task")
        compose.typeInto(0, "Wash the car")
        compose.typeInto(1, "Inside and out")
        compose.replaceIn(2, "2") // time limit: 2 h
        compose.toggle("Require photo as proof?")
        compose.toggle("Proof-photo must contain randomly generated code?")
        compose.tap("Save")
        compose.awaitText("Assigned (1)")
        compose.awaitText("Wash the car")
        val task = rowsWhere("task", "title", "Wash the car").single()
        assertEquals("new", task.str("status"))
        assertEquals("02:00:00", task.str("max_duration"))
        assertEquals("true", task.str("requires_code"))
        assertNotNull(task.str("proof_code"))
        val taskId = task.str("id")!!
        compose.awaitMessage("msg_task_create_subject", taskId)

        compose.tap("Wash the car", substring = true)
        compose.menu("Edit")
        compose.awaitText("Edit task")
        compose.awaitText("Inside and out")
        compose.replaceIn(0, "Wash the bike")
        compose.tap("Save")
        compose.await { rowsWhere("task", "id", taskId).single().str("title") == "Wash the bike" }
        compose.awaitText("Assigned (1)")
        compose.awaitText("Wash the bike", substring = true)
        compose.tapIcon("Delete")
        compose.await { rowsWhere("task", "id", taskId).single().str("status") == "archived" }
        compose.await { compose.onAllNodesWithText("Wash the bike").fetchSemanticsNodes().isEmpty() }

        // The templates: the partner drop-down's last entry.
        compose.tap(passive.displayName)
        compose.tap("Templates")
        compose.awaitText("Household") // the user's categories, shown empty as the preferences say
        compose.tapIcon("Add")
        compose.awaitText("Create task template")
        compose.typeInto(0, "Water the plants")
        compose.awaitText("Household")
        compose.tap("Save")
        compose.awaitText("Household (1)")
        compose.awaitText("Water the plants")
        val template = rowsWhere("task_template", "title", "Water the plants").single()
        assertEquals(household, template.str("category_id"))
        assertEquals(active.id.toString(), template.str("owner_id"))
        val templateId = template.str("id")!!

        compose.tap("Water the plants", substring = true)
        compose.menu("Publish to Bazaar")
        compose.await { rowsWhere("task_template", "id", templateId).single().str("published") == "true" }
        compose.awaitCheckmark()
        compose.await { compose.onAllNodesWithContentDescription("Published in bazar").fetchSemanticsNodes().isNotEmpty() }
        compose.tap("Water the plants", substring = true)
        compose.menu("Remove from Bazaar")
        compose.await { rowsWhere("task_template", "id", templateId).single().str("published") == "false" }
        compose.awaitCheckmark()
        compose.await { compose.onAllNodesWithContentDescription("Published in bazar").fetchSemanticsNodes().isEmpty() }

        compose.tap("Water the plants", substring = true)
        compose.menu("Edit")
        compose.awaitText("Edit task template")
        compose.awaitText("Water the plants")
        compose.replaceIn(0, "Water the garden")
        compose.tap("Save")
        compose.await { rowsWhere("task_template", "id", templateId).single().str("title") == "Water the garden" }
        compose.awaitText("Water the garden", substring = true)
        compose.tapIcon("Delete")
        compose.await { rowsWhere("task_template", "id", templateId).isEmpty() }
        compose.await { compose.onAllNodesWithText("Water the garden").fetchSemanticsNodes().isEmpty() }
    }
}
