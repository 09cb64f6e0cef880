package com.ixdeno.zalratia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.ixdeno.edictacore.data.dto.CategoryDto
import com.ixdeno.edictacore.data.repository.InvitationRepository
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import java.io.File
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.robolectric.Shadows

// Steps that the job tests (tasks, punishments) share: setup through the app's own code, a user's taps, what the stand-in holds.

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

/** The node matching [matcher] in the row of the text [label] (the first such row that has one). */
internal fun ComposeTestRule.inRow(label: String, matcher: SemanticsMatcher): SemanticsNodeInteraction {
    awaitText(label).apply { runCatching { performScrollTo() } }
    val nodes = onAllNodes(matcher)
    val index = onAllNodesWithText(label).fetchSemanticsNodes().firstNotNullOf { text ->
        val y = text.boundsInRoot.center.y
        nodes.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }.takeIf { it >= 0 }
    }
    return nodes[index]
}

/** Adds a photo to the screen's photo grid from the gallery, the system picker answering with [file]. */
internal fun ComposeTestRule.addPhoto(scenario: ActivityScenario<MainActivity>, file: File) {
    val addCell = SemanticsMatcher("the photo grid's add cell") { node ->
        SemanticsActions.OnClick in node.config && listOf(SemanticsProperties.Text, SemanticsProperties.EditableText,
            SemanticsProperties.ContentDescription, SemanticsProperties.Role).none { it in node.config }
    }
    onAllNodes(addCell).let { it[it.fetchSemanticsNodes().size - 1] }.apply { runCatching { performScrollTo() } }.performClick()
    tap("Aus Galerie wählen")
    waitForIdle()
    scenario.onActivity { activity ->
        val shadow = Shadows.shadowOf(activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}

/** Logs out through the side menu and logs [user] in. */
internal fun ComposeTestRule.switchTo(user: TestUser) {
    awaitSettled()
    openSideMenu()
    tap("Logout")
    logIn(user)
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
    await { onAllNodesWithContentDescription("Menu").fetchSemanticsNodes().size > 1 } // a collection keeps the nodes it first found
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

/**
 * As the passive user, proves the [items] (id and subject) of [table] ("task" or "punishment") in the
 * To Do list: the first with its [code], a text and [photo] (Submit waits for the photo), the others
 * with a text; each goes to review, the first with its attachment and message.
 */
internal fun ComposeTestRule.proveAll(scenario: ActivityScenario<MainActivity>, table: String, items: List<Pair<UUID, String>>, code: String, photo: File) {
    items.forEachIndexed { i, (id, subject) ->
        if (i > 0) awaitText("Submitted for review", substring = true)
        tap(subject, substring = true)
        menu("Completed")
        awaitText("Proof")
        if (i == 0) {
            awaitText("Code: ")
            code.forEach { digit -> awaitText(digit.toString()) }
        }
        typeInto(0, "Proof of $subject")
        if (i == 0) {
            onNode(hasText("Submit") and hasClickAction()).assertIsNotEnabled() // the photo is still missing
            addPhoto(scenario, photo)
        }
        tap("Submit")
        await { rowsWhere(table, "id", id.toString()).single().str("status") == "review" }
        assertEquals("Proof of $subject", rowsWhere(table, "id", id.toString()).single().str("proof_text"))
    }
    await { rowsWhere("${table}_proof_attachment", "${table}_id", items[0].first.toString()).size == 1 }
    awaitMessage("msg_${table}_proof_subject", items[0].first.toString())
    awaitText("Submitted for review (${items.size})")
}

/** As the active user, accepts, rejects and asks to redo the three proven [items] of [table], each with its message. */
internal fun ComposeTestRule.reviewAll(table: String, items: List<Pair<UUID, String>>) {
    awaitText("For review (3)")
    for ((i, step) in items.zip(listOf("Accept" to "approved", "Reject" to "rejected", "Redo" to "new")).withIndex()) {
        val (item, verdict) = step
        tap(item.second, substring = true)
        menu(verdict.first)
        await { rowsWhere(table, "id", item.first.toString()).single().str("status") == verdict.second }
        awaitMessage("msg_${table}_${verdict.first.lowercase()}_proof_subject", item.first.toString())
        awaitText(if (i < 2) "For review (${2 - i})" else "For review")
    }
    awaitText(if (table == "task") "Failed tasks (1)" else "Failed punishments (1)")
    awaitText("Assigned (1)")
}

/**
 * As the active user on [tab], accepts the suggested [accepted] of [table] (archived, its template
 * now the active's) and rejects [rejected] (archived, gone from the list), each with its message.
 */
internal fun ComposeTestRule.acceptAndReject(tab: String, table: String, accepted: JsonObject, rejected: JsonObject, activeId: UUID) {
    tap(tab)
    awaitText("Suggestions (2)")
    tap(accepted.str("title")!!, substring = true)
    menu("Accept")
    await { rowsWhere(table, "id", accepted.str("id")!!).single().str("status") == "archived" }
    await { rowsWhere("${table}_template", "title", accepted.str("title")!!).singleOrNull()?.str("owner_id") == activeId.toString() }
    awaitMessage("msg_${table}_draft_accept_subject", accepted.str("id")!!)
    awaitText("Suggestions (1)")
    tap(rejected.str("title")!!, substring = true)
    menu("Reject")
    await { rowsWhere(table, "id", rejected.str("id")!!).single().str("status") == "archived" }
    awaitMessage("msg_${table}_draft_reject_subject", rejected.str("id")!!)
    await { onAllNodesWithText(rejected.str("title")!!, substring = true).fetchSemanticsNodes().isEmpty() }
}
