package com.ixdeno.zalratia

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.ixdeno.edictacore.domain.AppRole
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J8: one user creates a pairing code, the other redeems it (an unknown code first, the used one after): a relation of the two. */
@RunWith(RobolectricTestRunner::class)
class InvitationCodeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun aGeneratedCodeRedeemedByTheOtherUserPairsThem() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)

        launchApp()
        compose.logIn(active)
        compose.awaitText("Inbox")
        val collectors = resultCollectors()
        sideMenu("Create pairing code")
        compose.awaitText("Create invitation code")
        compose.onNode(hasText("Use code") and hasClickAction()).performClick()
        var code = ""
        compose.await { shownCode()?.also { code = it } != null }
        compose.onNode(hasText("Close") and hasClickAction()).performClick()
        compose.awaitText("Inbox")
        // The closed screen's model no longer collects.
        compose.await { resultCollectors() == collectors }
        sideMenu("Logout")
        compose.awaitText("Forgot Password")

        compose.logIn(passive)
        compose.awaitText("Inbox")
        redeem(if (code == "0000") "1111" else "0000", "Invitation code could not be redeemed.")

        redeem(code, "Invitation code successfully redeemed and connection established.")
        compose.await { compose.onAllNodes(hasText("Ok") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        val relations = TestBackend.stub.rows("relations").map { it["active_id"]?.jsonPrimitive?.content to it["passive_id"]?.jsonPrimitive?.content }
        assertEquals(listOf(active.id.toString() to passive.id.toString()), relations.filter { it.second == passive.id.toString() })

        // The used code: refused with its dialog. No former visit's model holds up the results after it: the passive's own code shows.
        redeem(code, "Invitation code could not be redeemed.")
        sideMenu("Create pairing code")
        compose.onNode(hasText("Use code") and hasClickAction()).performClick()
        compose.await { shownCode() != null }
    }

    /** Redeems [code] through the side menu's screen, which tells [told]; back on the inbox. */
    private fun redeem(code: String, told: String) {
        sideMenu("Redeem pairing code")
        compose.awaitText("Redeem invitation code")
        compose.typeInto(0, code)
        compose.onNode(hasText("Redeem code") and hasClickAction()).performClick()
        compose.awaitText(told)
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        compose.awaitText("Inbox")
    }

    /** The four digits the code display shows, or null while it shows none. */
    private fun shownCode(): String? = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
    }.firstNotNullOfOrNull { node -> node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { Regex("\\d{4}").matches(it) } }

    /** Opens the side menu (the "Menu" button at the top) and taps [item]. */
    private fun sideMenu(item: String) {
        compose.openSideMenu()
        compose.awaitText(item).performClick()
    }
}
