package com.ixdeno.zalratia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseStorageUrlResolver
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J5: the own profile edited, photos added and deleted, the avatar chosen, the account deleted. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** A photo grid's cell (the last one in edit mode: its add cell): clickable, without text, role or description; its child is the photo's delete button. */
    private val photoCell = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

    @Test
    fun editsTheProfileWithPhotosAndAvatarThenDeletesTheAccount() {
        val user = TestBackend.newUser()
        val app = launchApp()
        compose.logIn(user)
        compose.awaitText("Inbox")
        openProfile()

        // A blank display name can't be saved.
        compose.awaitText(user.displayName)
        val name = compose.onAllNodes(hasSetTextAction())[0]
        name.performTextClearance()
        compose.onNode(hasText("Save") and hasClickAction()).assertIsNotEnabled()
        name.performTextInput("Renamed")
        compose.onNode(hasParent(isNotEnabled())).performClick() // the birthday field's calendar button
        // The date dialog (Material's, in the activity's German locale) takes the date as text.
        compose.onNode(hasContentDescription("Texteingabemodus", substring = true)).performClick()
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextInput("15011990")
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        compose.tap("Female")
        compose.tap("Heterosexual")
        // The switches: visible to others (on → off), termination needs confirmation (off → on).
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).apply {
            get(0).scrolledTo().performClick()
            get(1).scrolledTo().performClick()
        }
        compose.onAllNodes(hasSetTextAction())[1].scrolledTo().performTextInput("About me")
        val photos = listOf(image("first.png", 2), image("second.png", 3))
        photos.forEach { app.pickFromGallery(it) }
        compose.tap("Save")
        compose.awaitText("Inbox")

        val profile = TestBackend.stub.rows("profiles").single { it.str("id") == user.id.toString() }
        assertEquals(
            listOf("Renamed", "1990-01-15", "female", "straight", "About me", "false", "true"),
            listOf("display_name", "birthday", "sex", "sexual_preference", "bio", "open_for_pairing", "require_relation_termination_approval").map { profile.str(it) },
        )
        // The bytes went to storage and come back from the photos' URLs.
        val stored = TestBackend.stub.rows("profile_attachment").filter { it.str("profile_id") == user.id.toString() }
        assertEquals(
            photos.map { it.readBytes().toList() }.toSet(),
            stored.map { URL(SupabaseStorageUrlResolver.publicObjectUrl(it.str("bucket")!!, it.str("path")!!)).readBytes().toList() }.toSet(),
        )

        // The avatar is one photo, the other is deleted.
        val collectors = resultCollectors()
        openProfile()
        compose.awaitText("Renamed")
        compose.await { compose.onAllNodes(photoCell).fetchSemanticsNodes().size == 3 }
        compose.onNode(hasContentDescription("Change avatar")).performClick()
        compose.awaitText("Select avatar")
        compose.onAllNodes(photoCell)[0].performClick()
        compose.awaitText("Edit profile")
        compose.await { compose.onAllNodes(hasParent(photoCell)).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(hasParent(photoCell))[1].scrolledTo().performClick()
        compose.tap("Save")
        compose.awaitText("Inbox")
        // Neither the model under the avatar picker nor the last one still collects.
        compose.await { resultCollectors() == collectors }
        val kept = TestBackend.stub.rows("profile_attachment").filter { it.str("profile_id") == user.id.toString() }
        assertEquals(1, kept.size)
        assertEquals(kept.single().str("id"), TestBackend.stub.rows("profiles").single { it.str("id") == user.id.toString() }.str("avatar_attachment_id"))

        // The account is deleted after its confirmation.
        compose.openSideMenu()
        compose.tap("Delete account")
        compose.tap("Delete")
        compose.awaitText("Forgot Password")
        assertTrue(TestBackend.stub.rows("profiles").none { it.str("id") == user.id.toString() })
        assertTrue(runBlocking { SupabaseHttpClient.login(user.email, user.password) } is LoginResult.Failure)
    }

    private fun openProfile() {
        compose.openSideMenu()
        compose.tap("Profile")
        compose.awaitText("Edit profile")
    }

    /** A real PNG file of [size]² pixels, as the gallery would offer it. */
    private fun image(name: String, size: Int): File {
        val file = File(System.getProperty("java.io.tmpdir"), "${System.nanoTime()}-$name").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0xFF0000 * size) }, "png", file)
        return file
    }

    /** Taps the photo grid's add cell and "from gallery", then plays the device gallery's answer: [file] picked. */
    private fun ActivityScenario<MainActivity>.pickFromGallery(file: File) {
        val shown = compose.onAllNodes(hasParent(photoCell)).fetchSemanticsNodes().size
        compose.onAllNodes(photoCell).let { it[it.fetchSemanticsNodes().size - 1] }.scrolledTo().performClick()
        compose.tap("Aus Galerie wählen")
        var delivered = false
        compose.await {
            onActivity { activity ->
                val shadow = shadowOf(activity)
                shadow.nextStartedActivityForResult?.let {
                    shadow.receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                    delivered = true
                }
            }
            delivered
        }
        compose.await { compose.onAllNodes(hasParent(photoCell)).fetchSemanticsNodes().size == shown + 1 }
    }

    /** Scrolls [this] into view where it sits in a scrolling container. */
    private fun SemanticsNodeInteraction.scrolledTo() = apply { runCatching { performScrollTo() } }

    private fun JsonObject.str(key: String): String? = this[key]?.jsonPrimitive?.content
}
