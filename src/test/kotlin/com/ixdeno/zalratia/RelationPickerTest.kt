package com.ixdeno.zalratia

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.ixdeno.edictacore.data.repository.PunishmentTemplateRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RelationStatus
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J9: the relation picker chooses whom a template goes to; the partner drop-down chooses the relation the tabs show. */
@RunWith(RobolectricTestRunner::class)
class RelationPickerTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun aTemplateGoesToThePickedPartnerAndTheTabFollowsTheDropDown() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val first = TestBackend.newUser(AppRole.PASSIVE)
        val second = TestBackend.newUser(AppRole.PASSIVE)
        val relations = listOf(first, second).map { passive ->
            TestBackend.asUser(active.email, active.password) {
                val relation = Relation(UUID.randomUUID(), active.id, passive.id, Clock.System.now(), RelationStatus.ACTIVE, false, null)
                RelationRepository().store(relation).getOrThrow()
                relation.id
            }
        }

        launchApp()
        compose.logIn(active)
        compose.awaitText("Inbox")
        // The active user's own template, stored as its punishment screen stores one.
        runBlocking {
            PunishmentTemplateRepository().store(
                PunishmentTemplate(UUID.randomUUID(), null, "Kneel", "On the floor", Clock.System.now(), false, false, false,
                    visibilityUntilStart = VisibilityUntilStartMode.VISIBLE, schedule = Schedule())
            ).getOrThrow()
        }

        // The templates are shown while no partner is chosen; the one template goes to the partner picked.
        choose("Templates")
        compose.awaitText("Punishements").performClick()
        compose.awaitText("Kneel").performClick()
        val collectors = resultCollectors()
        menu("Assign template to sub(s)")
        compose.awaitText("Select partner")
        compose.onNode(hasText("Confirm") and hasClickAction()).assertIsNotEnabled()
        compose.awaitText(second.displayName).performClick()
        compose.onNode(hasText("Confirm") and hasClickAction()).performClick()
        compose.await { TestBackend.stub.rows("punishment").any { it["title"]?.jsonPrimitive?.content == "Kneel" } }
        val assigned = TestBackend.stub.rows("punishment").filter { it["title"]?.jsonPrimitive?.content == "Kneel" }
        assertEquals(listOf(relations[1].toString()), assigned.map { it["relation_id"]?.jsonPrimitive?.content })
        // The closed picker's model no longer collects.
        compose.await { resultCollectors() == collectors }

        // The tab shows the punishments of the partner chosen in the drop-down.
        choose(second.displayName)
        compose.awaitText("Kneel")
        choose(first.displayName)
        compose.await { compose.onAllNodesWithText("Kneel").fetchSemanticsNodes().isEmpty() }
    }

    /** Chooses [option] (a partner's name or "Templates") in the partner drop-down at the top. */
    private fun choose(option: String) {
        val shown = hasParent(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList))
        // It opens once the relations are loaded (more than the one templates entry).
        compose.await { compose.onAllNodes(shown and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(shown).performClick()
        compose.await { compose.onAllNodes(hasText(option) and hasClickAction() and !shown).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(option) and hasClickAction() and !shown).performClick()
        compose.await { compose.onAllNodes(shown and hasText(option)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Opens the floating menu of the selection (the lower "Menu" button; the upper one is the side menu's) and taps [item]. */
    private fun menu(item: String) {
        compose.await { compose.onAllNodesWithContentDescription("Menu").fetchSemanticsNodes().size > 1 }
        val buttons = compose.onAllNodesWithContentDescription("Menu")
        buttons[buttons.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index].performClick()
        compose.awaitText(item).performClick()
    }
}
