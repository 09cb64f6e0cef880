/*
 * Hosts a Voyager Navigator in a Robolectric activity and runs syncNavigator for it in a
 * LaunchedEffect. NavigationEvents are sent on NavigationEventBus one at a time, and after each
 * the test waits until the stack equals the expected screens. Show events push, but
 * ShowLoginScreen replaces the stack. Close events pop, or put home in place when nothing lies
 * below. A registration close in CREATE_ELEMENT mode goes to login, and HomeScreenAsNewBase
 * replaces the whole stack.
 */
package com.ixdeno.edictagui.navigation

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictagui.screen.home.HomeScreenNav
import com.ixdeno.edictagui.screen.invitationCode.InvitationCodeScreenNav
import com.ixdeno.edictagui.screen.login.LoginScreenNav
import com.ixdeno.edictagui.screen.redeemCode.RedeemCodeScreenNav
import com.ixdeno.zalratia.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The navigation collector that AppNavHost runs for its navigator: each NavigationEvent pushes, pops or replaces. */
@RunWith(RobolectricTestRunner::class)
class NavigationCollectorTest {
    /**
     * An empty rule: the test builds the activity and content itself and uses the rule only for
     * idling and polling.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Set from inside the composition and read by send's polling. It is null until the Navigator
     * has composed.
     */
    private var navigator: Navigator? = null

    /** Sends [event] on the bus as the app does, and waits until the navigator holds [stack]. */
    private fun send(event: NavigationEvent, vararg stack: Screen) {
        // The event is sent from a background coroutine, so the test thread stays free to drive
        // the main looper in await.
        CoroutineScope(Dispatchers.Default).launch { NavigationEventBus.send(event) }
        // Comparing items with the full list checks the whole stack, not only its top.
        compose.await { navigator?.items == stack.toList() }
    }

    @Test
    fun showEventsPushCloseEventsPopOrFallBackToHomeAndBaseEventsReplaceTheStack() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // Only the stack matters here, so no screen is composed.
            Navigator(RedeemCodeScreenNav) { navigator ->
                this.navigator = navigator
                // Keyed on Unit, so the collector starts once and lasts as long as the
                // composition.
                LaunchedEffect(Unit) { syncNavigator(navigator, null, null) }
            }
        }
        // Waits for the composition to hand over the navigator before the first event is sent.
        compose.await { navigator != null }

        // The stack holds only the redeem screen, so closing it has nothing to pop back to, and
        // home takes its place.
        send(NavigationEvent.CloseRedeemCodeScreen, HomeScreenNav)
        send(NavigationEvent.ShowRedeemCodeScreen, HomeScreenNav, RedeemCodeScreenNav)
        send(NavigationEvent.CloseRedeemCodeScreen, HomeScreenNav)
        send(NavigationEvent.ShowInvitationCodeScreen, HomeScreenNav, InvitationCodeScreenNav)
        // In EDIT_ELEMENT mode the registration close acts as a pop back to home.
        send(NavigationEvent.CloseRegistrationScreen(ScreenMode.EDIT_ELEMENT), HomeScreenNav)
        send(NavigationEvent.ShowRedeemCodeScreen, HomeScreenNav, RedeemCodeScreenNav)
        // In CREATE_ELEMENT mode the whole stack is replaced by login instead.
        send(NavigationEvent.CloseRegistrationScreen(ScreenMode.CREATE_ELEMENT), LoginScreenNav)
        send(NavigationEvent.HomeScreenAsNewBase, HomeScreenNav)
        // Login replaces the stack, so home does not stay beneath it.
        send(NavigationEvent.ShowLoginScreen, LoginScreenNav)
    }
}
