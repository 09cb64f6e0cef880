package com.ixdeno.zalratia

import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import cafe.adriel.voyager.core.model.ScreenModelStore
import com.google.firebase.provider.FirebaseInitProvider
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaBuildInfo
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.Sex
import com.ixdeno.edictacore.domain.SexualPreference
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import java.util.UUID
import kotlin.time.Clock
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import stubs.SupabaseStub

/** A user that the stand-in holds, with its profile row. */
data class TestUser(val id: UUID, val email: String, val password: String, val displayName: String)

/** The backend stand-in, started once per test JVM; the app is pointed at it. */
object TestBackend {
    private val counter = AtomicInteger()

    val stub: SupabaseStub by lazy { start(SupabaseStub.start(currentVersion = EdictaBuildInfo.APP_VERSION)) }

    fun start(stub: SupabaseStub): SupabaseStub {
        System.setProperty(SupabaseHttpClient.BASE_URL_PROPERTY, stub.baseUrl)
        return stub
    }

    /** Signs a new user up at the stand-in and stores its profile (handle "user<n>" unless given) through the app's repository. */
    fun newUser(role: AppRole = AppRole.ACTIVE, sex: Sex = Sex.MALE, verified: Boolean = true, handle: String? = null): TestUser {
        val n = counter.incrementAndGet()
        val email = "user$n-${UUID.randomUUID().toString().take(8)}@test.example"
        val password = "secret-$n"
        val id = UUID.fromString(stub.createUser(email, password, verified))
        val name = "${role.jsonValue.replaceFirstChar { it.uppercase() }} $n"
        asUser(email, password) {
            ProfileRepository().store(
                Profile(
                    id = id, handle = handle ?: "user$n", displayName = name, bio = null, sex = sex,
                    sexualPreference = SexualPreference.BI, role = role, birthDay = null,
                    openForPairing = true, requiresRelationTerminationConfirmation = false,
                    avatarAttachmentId = null, email = email, emailVerifiedAt = if (verified) Clock.System.now() else null, createdAt = null,
                )
            ).getOrThrow()
        }
        return TestUser(id, email, password, name)
    }

    /** Runs [block] with [email]'s session in SupabaseSessionHolder, then clears it. */
    fun <T> asUser(email: String, password: String, block: suspend () -> T): T = runBlocking {
        val session = (SupabaseHttpClient.login(email, password) as LoginResult.Success).session
        SupabaseSessionHolder.setSession(session.access_token, session.refresh_token, session.token_type, session.expires_in, session.user?.id)
        try {
            block()
        } finally {
            SupabaseSessionHolder.clear()
        }
    }
}

/** Does Android's part before the activity (the manifest's content providers), then starts MainActivity (with [intent] where given). */
fun launchApp(intent: Intent? = null): ActivityScenario<MainActivity> {
    TestBackend.stub
    // The process-wide state a former test left (one JVM runs a test class, and a rerun follows a
    // failed test) goes, as in a new process: first the screen models that outlive its activity
    // when a screen was pushed on their tab, so that no former tab hears the events sent below.
    ScreenModelStore.screenModels.values.forEach { it.onDispose() }
    ScreenModelStore.dependencies.values.forEach { (dependency, onDispose) -> onDispose(dependency) }
    ScreenModelStore.screenModels.clear()
    ScreenModelStore.dependencies.clear()
    SupabaseSessionHolder.clear()
    AppStore.setUninitialized()
    AppStore.setSelectedRelationId(null)
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.ixdeno.android.firebaseinitprovider")
    Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.ixdeno.android.resources.AndroidContextProvider")
    return if (intent != null) ActivityScenario.launch(intent) else ActivityScenario.launch(MainActivity::class.java)
}

/** Lets the app run (its main looper's time and the backend calls) until [condition] holds. */
fun ComposeTestRule.await(timeoutMillis: Long = 60_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition still not satisfied after $timeoutMillis ms: " + onAllNodes(isRoot()).fetchSemanticsNodes().size + " " + runCatching { onAllNodes(isRoot())[0].printToString() }.getOrNull() }
        Thread.sleep(20)
    }
}

/** Waits until [text] is shown, then returns its node. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    await { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithText(text, substring = substring)[0]
}

/** Types [value] into the text field at [index] among the fields shown. */
fun ComposeTestRule.typeInto(index: Int, value: String) {
    waitForIdle()
    onAllNodes(hasSetTextAction())[index].performTextInput(value)
}

/** Logs [user] in through the login screen, as a user does, and waits for home. */
fun ComposeTestRule.logIn(user: TestUser) {
    awaitText("Login")
    typeInto(0, user.email)
    typeInto(1, user.password)
    onNode(hasText("Login") and hasClickAction()).performClick()
}

/** Opens the side menu with the home screen's menu button (the top one of the two). */
fun ComposeTestRule.openSideMenu() {
    await { onAllNodes(hasContentDescription("Menu")).fetchSemanticsNodes().isNotEmpty() }
    val menus = onAllNodes(hasContentDescription("Menu"))
    menus[menus.fetchSemanticsNodes().withIndex().minBy { it.value.boundsInRoot.top }.index].performClick()
}

/** Waits for a clickable node with [text], scrolls it into view where it scrolls, and taps it. */
fun ComposeTestRule.tap(text: String) {
    await { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(text) and hasClickAction())[0].apply { runCatching { performScrollTo() } }.performClick()
}

/** How many collectors the business result bus has: a screen's model that still collects after its screen is gone counts too. */
fun resultCollectors(): Int =
    (BusinessResultEventBus::class.java.getDeclaredField("_events").apply { isAccessible = true }.get(null) as MutableSharedFlow<*>).subscriptionCount.value
