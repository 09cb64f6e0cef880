/*
 * Walks one user through the Categories screen, opened from the More tab. An empty title is
 * refused, two categories are added, one is renamed and the other deleted, and selection is
 * toggled on and off. Finally a rule template is created with the category that remains. Each UI
 * step is checked against the user's template_category rows, read afresh through the categories
 * lambda. The id taken before the rename proves that the same row changed and that the new rule
 * template's category_id points to it.
 */
package com.ixdeno.zalratia

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.str

/** J15: template categories added, renamed, deleted and selected, and offered by the template screens' pickers. */
@RunWith(RobolectricTestRunner::class)
class CategoriesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun categoriesAreAddedRenamedDeletedAndOfferedByTheTemplatePicker() {
        val user = TestBackend.newUser()
        // Reads the backend again on each call, so await can poll it; only this user's rows count.
        val categories = { TestBackend.stub.rows("template_category").filter { it.str("owner_id") == user.id.toString() } }
        launchApp().use {
            compose.logIn(user)
            compose.awaitText("Inbox")
            compose.onNode(hasText("More") and hasClickAction()).performClick()
            compose.awaitText("Categories").performClick()

            // An empty title: the dialog stays open and nothing is stored.
            compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
            compose.awaitText("Add category")
            compose.onNode(hasText("Add") and hasClickAction()).performClick()
            // The dialog title still showing after the tap means the dialog stayed open on the
            // empty title.
            compose.awaitText("Add category")
            assertTrue(categories().isEmpty())

            compose.typeInto(0, "Chores")
            compose.onNode(hasText("Add") and hasClickAction()).performClick()
            compose.awaitText("Chores")
            add("Garden")
            // Seeing Garden on screen does not prove that both rows were stored, so the row count
            // is polled.
            compose.await { categories().size == 2 }
            // Kept so that, after the rename, the same row can be shown to carry the new title
            // rather than a new row appearing.
            val choresId = categories().single { it.str("title") == "Chores" }.str("id")

            compose.onNode(hasText("Chores") and hasClickAction()).performClick()
            compose.onNode(hasContentDescription("Edit") and hasClickAction()).performClick()
            compose.awaitText("Edit category")
            // Clears the first text field so that the new title is not added to what the field
            // already holds.
            compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
            compose.typeInto(0, "House chores")
            compose.onNode(hasText("Save") and hasClickAction()).performClick()
            compose.awaitText("House chores")
            compose.await { categories().any { it.str("id") == choresId && it.str("title") == "House chores" } }

            // Selecting a category offers Delete; selecting it again takes the selection back.
            compose.onNode(hasText("Garden") and hasClickAction()).performClick()
            compose.awaitText("Garden")
            compose.onNode(hasContentDescription("Delete") and hasClickAction()).performClick()
            // Tapping Garden selects it and Delete removes it from the screen and the backend,
            // leaving only the renamed row.
            compose.await { compose.onAllNodesWithText("Garden").fetchSemanticsNodes().isEmpty() }
            compose.await { categories().map { it.str("title") } == listOf("House chores") }
            compose.onNode(hasText("House chores") and hasClickAction()).performClick()
            compose.awaitText("House chores")
            // Delete shows only while a category is selected; the second tap on House chores
            // deselects it and Delete disappears.
            compose.await { compose.onAllNodes(hasContentDescription("Delete")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("House chores") and hasClickAction()).performClick()
            compose.await { compose.onAllNodes(hasContentDescription("Delete")).fetchSemanticsNodes().isEmpty() }

            // The rule template screen's picker offers the category, as its first one picked.
            compose.onNode(hasText("Rules") and hasClickAction()).performClick()
            compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
            compose.awaitText("Create rule template")
            compose.typeInto(0, "Dust the shelves")
            // No category is tapped: the save relies on the picker's first offered category, and
            // waiting here ensures it has loaded House chores before Save.
            compose.await { compose.onAllNodes(hasText("House chores") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("Save") and hasClickAction()).performScrollTo().performClick()
            compose.awaitText("House chores (1)")
            val template = TestBackend.stub.rows("rule_template").single { it.str("owner_id") == user.id.toString() }
            assertEquals(choresId, template.str("category_id"))
        }
    }

    /**
     * Same add flow as the opening steps, ending once the new title shows in the list.
     */
    private fun add(title: String) {
        compose.onNode(hasContentDescription("Add") and hasClickAction()).performClick()
        compose.awaitText("Add category")
        compose.typeInto(0, title)
        compose.onNode(hasText("Add") and hasClickAction()).performClick()
        compose.awaitText(title)
    }
}
