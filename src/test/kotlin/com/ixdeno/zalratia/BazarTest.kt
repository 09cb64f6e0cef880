/*
 * Runs the app twice. In the first launch a publisher stores, through the app's repositories, one
 * published rule, task and punishment template and one unpublished rule. In the second launch
 * another user browses the Bazaar. It checks that the unpublished rule never shows and that each
 * section lists its template. It also checks that importing the rule writes a rule_template row
 * owned by the importer with published false, which then appears under No Category on the user's
 * own Rules tab. The saved session is cleared between the launches so the second one does not
 * reuse the publisher's login.
 */
package com.ixdeno.zalratia

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ixdeno.android.session.AndroidSessionStore
import com.ixdeno.edictacore.data.repository.PunishmentTemplateRepository
import com.ixdeno.edictacore.data.repository.RuleTemplateRepository
import com.ixdeno.edictacore.data.repository.TaskTemplateRepository
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.str

/** J13: the Bazaar lists the templates others published, by section, and imports one among the user's own. */
@RunWith(RobolectricTestRunner::class)
class BazarTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theBazarListsPublishedTemplatesAndImportsOne() {
        val publisher = TestBackend.newUser()
        val user = TestBackend.newUser()
        // The publisher's templates, stored through the app's repositories while the publisher is logged in.
        launchApp().use {
            compose.logIn(publisher)
            compose.awaitText("Inbox")
            // runBlocking runs the suspending store calls on the test thread, so all four
            // templates are saved before the first launch is closed; getOrThrow turns a failed
            // store into a test failure.
            runBlocking {
                val now = Clock.System.now()
                // Local builder for rule templates that differ only in title and publish flag;
                // each gets a fresh random id and the same creation time.
                fun rule(title: String, published: Boolean) = RuleTemplate(
                    id = UUID.randomUUID(), categoryId = null, subject = title, body = null, createdAt = now,
                    requiresPhoto = false, requiresCode = false, isPublished = published, startAfterSeen = false,
                    maxDuration = null, visibilityUntilStart = VisibilityUntilStartMode.VISIBLE,
                    schedule = Schedule(), repetition = Repetition(), repeatLastScheduled = null,
                )
                RuleTemplateRepository().store(rule("Speak softly", true)).getOrThrow()
                // Stored unpublished, so it must not appear in the other user's Bazaar.
                RuleTemplateRepository().store(rule("Kept to myself", false)).getOrThrow()
                TaskTemplateRepository().store(TaskTemplate(
                    id = UUID.randomUUID(), categoryId = null, subject = "Wash the car", body = null, createdAt = now,
                    requiresPhoto = false, requiresCode = false, isPublished = true, maxDuration = null, startAfterSeen = false,
                    visibilityUntilStart = VisibilityUntilStartMode.VISIBLE, schedule = Schedule(), repetition = Repetition(),
                    repeatLastScheduled = null,
                )).getOrThrow()
                PunishmentTemplateRepository().store(PunishmentTemplate(
                    id = UUID.randomUUID(), categoryId = null, subject = "Stand in the corner", body = null, createdAt = now,
                    requiresPhoto = false, requiresCode = false, isPublished = true,
                    visibilityUntilStart = VisibilityUntilStartMode.VISIBLE, schedule = Schedule(),
                )).getOrThrow()
            }
        }

        // Clears the publisher's saved session so the next launch does not come back logged in as
        // the publisher.
        AndroidSessionStore(ApplicationProvider.getApplicationContext()).clear()
        launchApp().use {
            compose.logIn(user)
            compose.awaitText("Inbox")
            compose.onNode(hasText("More") and hasClickAction()).performClick()
            compose.awaitText("Bazaar").performClick()
            compose.awaitText("Speak softly", substring = true)
            // Checked only after Speak softly has shown, so the list has loaded and no match means
            // the unpublished rule is left out, not still on its way.
            assertTrue(compose.onAllNodesWithText("Kept to myself", substring = true).fetchSemanticsNodes().isEmpty())
            section("Tasks")
            compose.awaitText("Wash the car", substring = true)
            section("Punishments")
            compose.awaitText("Stand in the corner", substring = true)

            // Back to the Rules section, since the last section picked was Punishments.
            section("Rules")
            compose.awaitText("Speak softly", substring = true).performClick()
            compose.onNode(hasContentDescription("Import") and hasClickAction()).performClick()
            val own = { TestBackend.stub.rows("rule_template").filter { it.str("owner_id") == user.id.toString() } }
            compose.await { own().isNotEmpty() }
            // The imported copy belongs to the user and is unpublished, though its source was
            // published.
            assertEquals(listOf("Speak softly" to "false"), own().map { it.str("title") to it.str("published") })

            // The import stands among the user's own rule templates.
            compose.onNode(hasText("Rules") and hasClickAction() and !isButton).performClick()
            // The count 1 shows the import is the user's only rule template, filed under no
            // category as its source had categoryId null.
            compose.awaitText("No Category (1)")
            compose.awaitText("Speak softly", substring = true)
        }
    }

    /**
     * Matches nodes whose Role is Button; it tells the Bazaar's section options from the tabs that
     * share their titles.
     */
    private val isButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    /** Taps the section option [title] at the top of the Bazaar (not the tab of that name). */
    private fun section(title: String) {
        compose.onNode(hasText(title) and hasClickAction() and isButton).performClick()
    }
}
