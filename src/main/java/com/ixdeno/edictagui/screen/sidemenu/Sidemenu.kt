/*
 * Renders the side menu: a header with logo, app name and version, then a column of action
 * buttons, then three tappable contact links. The buttons shown depend on the session state
 * collected from AppStore.state, so the menu recomposes whenever login or email verification
 * changes. Each button launches a coroutine on this composable's scope and sends events on
 * NavigationEventBus or BusinessEventBus. Most buttons send HideSideMenu first and then the event
 * that opens a screen or starts an action. Only the delete button waits for a user decision before
 * sending anything.
 */
package com.ixdeno.edictagui.screen.sidemenu

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixdeno.edictacore.app.AppState
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.PasswordScreenMode
import com.ixdeno.edictagui.component.EdictaSideMenuButton
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager
import zalratia.edictagui.generated.resources.Res
import zalratia.edictagui.generated.resources.applogo_round
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource

@Composable
fun EdictaSideMenu(modifier: Modifier = Modifier) {
    // The theme is read on each composition, and every background and text colour below comes from
    // it.
    val theme = ThemeManager.getCurrentTheme()

    // This scope is tied to the composition, so coroutines launched from the click handlers below
    // are cancelled when the menu leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Calling collectAsState with no initial value means AppStore.state is a StateFlow, and any
    // new state it emits recomposes the menu.
    val appStoreState by AppStore.state.collectAsState()

    // A profile exists only in the LoggedIn state; every other state yields null.
    val profile = when (val state = appStoreState) {
        is AppState.LoggedIn -> state.profile
        else -> null
    }

    // A null profile counts as unverified, so outside LoggedIn the menu shows only the
    // verify-email, delete-account and logout buttons.
    val isEmailVerified = profile?.isEmailVerified ?: false

    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(theme.backgroundPrimary)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed spacers of 32, 12, 4 and 28 dp set the vertical rhythm of the header above the
        // button column.
        Spacer(modifier = Modifier.height(32.dp))

        Image(
            painter = painterResource(Res.drawable.applogo_round),
            contentDescription = "Edicta Logo",
            modifier = Modifier.size(120.dp)
        )

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = "Edicta",
            color = theme.textTitle,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(4.dp))

        // The version text is built from AppStore.AppVersion at composition time and is not
        // localised, unlike the button titles.
        Text(
            text = "Version ${AppStore.AppVersion}",
            color = theme.textTitle,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(28.dp))

        // spacedBy inserts 14 dp between every child, and this includes the spacers and link rows
        // inside it, not only the buttons.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An unverified user gets one button that leads to verification; a verified user gets
            // five account buttons instead.
            if (!isEmailVerified) {
                EdictaSideMenuButton(
                    title = T { menu_verify_email },
                    icon = Icons.Outlined.Email,
                    onClick = {
                        coroutineScope.launch {
                            // The menu is hidden first, then the password screen opens in its
                            // email-verification mode.
                            NavigationEventBus.send(NavigationEvent.HideSideMenu)
                            NavigationEventBus.send(NavigationEvent.ShowPasswordScreen(PasswordScreenMode.VERIFY_EMAIL))
                        }
                    }
                )
                // Because spacedBy also spaces this spacer, the gap from the verify button to the
                // delete button works out to 14 + 16 + 14 = 44 dp.
                Spacer(modifier = Modifier.height(16.dp))
            } else {
                EdictaSideMenuButton(
                    title = T { menu_profile },
                    icon = Icons.Outlined.Person,
                    onClick = {
                        coroutineScope.launch {
                            // The spinner is shown before the menu hides and before EditProfile is
                            // sent, and nothing in this composable clears it.
                            showSpinning()
                            NavigationEventBus.send(NavigationEvent.HideSideMenu)
                            BusinessEventBus.send(BusinessEvent.EditProfile)
                        }
                    }
                )

                EdictaSideMenuButton(
                    title = T { menu_preferences },
                    icon = Icons.Outlined.Settings,
                    onClick = {
                        coroutineScope.launch {
                            // Preferences is handled purely through navigation, with no business
                            // event involved.
                            NavigationEventBus.send(NavigationEvent.HideSideMenu)
                            NavigationEventBus.send(NavigationEvent.ShowPreferencesScreen)
                        }
                    }
                )

                EdictaSideMenuButton(
                    title = T { menu_change_password },
                    icon = Icons.Outlined.Key,
                    onClick = {
                        coroutineScope.launch {
                            // This reuses the password screen, but in CHANGE_PASSWORD mode rather
                            // than VERIFY_EMAIL.
                            NavigationEventBus.send(NavigationEvent.HideSideMenu)
                            NavigationEventBus.send(NavigationEvent.ShowPasswordScreen(PasswordScreenMode.CHANGE_PASSWORD))
                        }
                    }
                )

                EdictaSideMenuButton(
                    title = T { menu_create_pairing_code },
                    icon = Icons.Outlined.QrCode2,
                    onClick = {
                        coroutineScope.launch {
                            // Creating a pairing code only opens the invitation-code screen; the
                            // code itself is not produced here.
                            NavigationEventBus.send(NavigationEvent.HideSideMenu)
                            NavigationEventBus.send(NavigationEvent.ShowInvitationCodeScreen)
                        }
                    }
                )

                EdictaSideMenuButton(
                    title = T { menu_redeem_pairing_code },
                    icon = Icons.Outlined.Keyboard,
                    onClick = {
                        coroutineScope.launch {
                            // Redeeming a pairing code likewise only navigates to the redeem
                            // screen.
                            NavigationEventBus.send(NavigationEvent.HideSideMenu)
                            NavigationEventBus.send(NavigationEvent.ShowRedeemCodeScreen)
                        }
                    }
                )
            }

            // This button sits outside the if/else, so it appears whether or not the email is
            // verified.
            EdictaSideMenuButton(
                title = T { menu_delete_account },
                icon = Icons.Outlined.DeleteForever,
                onClick = {
                    coroutineScope.launch {
                        // The coroutine suspends on the warning dialog and resumes with its
                        // Boolean answer; all dialog text comes from the localisation lookups.
                        val result = showError(
                            EdictaSeverity.WARNING,
                            T { msg_confirm_delete_account_subject },
                            T { msg_confirm_delete_account_body },
                            T { action_delete },
                            T { action_cancel },
                        )

                        // HideSideMenu is sent after the dialog returns, so the menu stays open
                        // behind the dialog and closes on both confirm and cancel.
                        NavigationEventBus.send(NavigationEvent.HideSideMenu)

                        // DeleteUser is sent only when the dialog returns true; a false result
                        // just closes the menu.
                        if (result) {
                            BusinessEventBus.send(BusinessEvent.DeleteUser)
                        }
                    }
                }
            )

            EdictaSideMenuButton(
                title = T { menu_logout },
                icon = Icons.AutoMirrored.Outlined.ExitToApp,
                isDestructive = true,
                onClick = {
                    coroutineScope.launch {
                        // Logout sends no confirmation dialog; the menu hides and the UserLogout
                        // business event goes out at once.
                        NavigationEventBus.send(NavigationEvent.HideSideMenu)
                        BusinessEventBus.send(BusinessEvent.UserLogout)
                    }
                }
            )

            // The handler is captured here during composition because CompositionLocal values
            // cannot be read inside the clickable lambdas below, which are not composable.
            val uriHandler = LocalUriHandler.current

            // In each link row only the second Text is clickable and underlined; the first is a
            // plain label.
            Row(modifier = Modifier.padding(top = 8.dp)) {
                Text(
                    text = "Feedback: ",
                    color = theme.textTitle,
                    fontSize = 14.sp
                )
                Text(
                    text = "development@app.example",
                    modifier = Modifier.clickable {
                        // A mailto URI is passed to the platform handler, which opens a mail
                        // client rather than a browser.
                        uriHandler.openUri("mailto:development@app.example")
                    },
                    color = theme.textTitle,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline
                )
            }

            Row(modifier = Modifier.padding(top = 4.dp)) {
                Text(
                    text = "Follow us on X: ",
                    color = theme.textTitle,
                    fontSize = 14.sp
                )
                Text(
                    text = "@exampleapp",
                    modifier = Modifier.clickable { uriHandler.openUri("https://x.com/exampleapp") },
                    color = theme.textTitle,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline
                )
            }

            Row(modifier = Modifier.padding(top = 4.dp)) {
                Text(
                    text = "Website: ",
                    color = theme.textTitle,
                    fontSize = 14.sp
                )
                Text(
                    text = "www.app.example",
                    modifier = Modifier.clickable {
                        // The shown text omits the scheme, while the URI passed to the handler
                        // includes https, which the handler needs in order to open it.
                        uriHandler.openUri("https://www.app.example")
                    },
                    color = theme.textTitle,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline
                )
            }
        }
    }
}
