/*
 * Draws the login form as a centered column on the theme's primary background, driven entirely by
 * the view model's state flow. Typing into the two fields and pressing any of the three buttons
 * each become an event passed to viewModel.onEvent, so the screen keeps no state of its own: the
 * view model decides what happens and emits a new state, which recomposes the screen. Two contact
 * rows at the bottom open external links through the platform's URI handler.
 */
package com.ixdeno.edictagui.screen.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

import zalratia.edictagui.generated.resources.Res
import zalratia.edictagui.generated.resources.applogo_round

import org.jetbrains.compose.resources.painterResource

@Composable
fun LoginScreen(
    viewModel: LoginViewModel
) {
    // The theme is fetched once per composition, and its colors are reused for the background and
    // for all the texts below.
    val currentTheme = ThemeManager.getCurrentTheme()
    // collectAsState subscribes to the view model's state flow, and each newly emitted state
    // recomposes the screen. This is how typed text gets back into the fields, since they show
    // state.email and state.password rather than local values.
    val state by viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = currentTheme.backgroundPrimary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The inner column adds 32 dp of side padding so the fields and buttons stay clear of the
        // screen edges, while the outer column only supplies full size and background.
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(64.dp))

            // Logo
            Image(
                painter = painterResource(Res.drawable.applogo_round),
                contentDescription = "Edicta Logo",
                modifier = Modifier
                    .size(120.dp)
            )

            Spacer(modifier = Modifier.height(16.dp))

            EdictaPageTitle(
                label = "Edicta"
            )

            val textToShow = "Your space of control, order and elegance."
            Text(
                text = textToShow,
                color = currentTheme.textSecondary,
                fontSize = 14.sp
            )

            // Both fields are controlled. The shown value comes from state, and onValueChange only
            // sends an event, so if the view model ignores an EmailChanged or PasswordChanged
            // event, the field keeps its old text.
            Spacer(modifier = Modifier.height(16.dp))

            // Email-Feld
            EdictaTextField(
                label = T { field_email },
                value = state.email,
                onValueChange = { email -> viewModel.onEvent(LoginEvent.EmailChanged(email)) },
                isSecure = false
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Passwort-Feld
            EdictaTextField(
                label = T { field_password },
                value = state.password,
                onValueChange = { password -> viewModel.onEvent(LoginEvent.PasswordChanged(password)) },
                isSecure = true
            )

            // The login button is enabled only while state.canLogin is true. The create-account
            // and forgot-password buttons below pass no enabled argument, so they use the button's
            // default.
            Spacer(modifier = Modifier.height(32.dp))

            // Login-Button
            EdictaButton(
                label = T { action_login },
                onClick = { viewModel.onEvent(LoginEvent.Login) },
                enabled = state.canLogin
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Register-Button
            EdictaButton(
                label = T { action_create_account },
                type = EdictaButtonType.SECONDARY,
                onClick = { viewModel.onEvent(LoginEvent.Register) }
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Forgot-Button
            EdictaButton(
                label = T { action_forgot_password },
                type = EdictaButtonType.SECONDARY,
                onClick = { viewModel.onEvent(LoginEvent.ResetPassword) }
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The handler is read here, during composition, because CompositionLocal values cannot
            // be read inside the non-composable click lambdas below. Those lambdas capture this
            // handler instead.
            val uriHandler = LocalUriHandler.current // ermöglicht Url-Links/mailto-Links

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 8.dp)
            ) {
                Text(
                    text = "Feedback: ",
                    color = currentTheme.textTitle,
                    fontSize = 14.sp
                )

                // Only this underlined text is clickable; the label before it is plain text.
                Text(
                    text = "feedback@support.example",
                    color = currentTheme.textTitle,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable {
                        // A mailto URI asks the platform to open a mail app with the recipient
                        // filled in.
                        uriHandler.openUri("mailto:feedback@support.example")
                    }
                )
            }

            // The second contact row sits 4 dp under the first, whereas the first row has 8 dp
            // above it.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 4.dp)
            ) {
                Text(
                    text = "Join us on X: ",
                    color = currentTheme.textTitle,
                    fontSize = 14.sp
                )

                Text(
                    text = "@sampleaccount",
                    color = currentTheme.textTitle,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable {
                        // An https URI is handed to the platform, which opens it in a browser or a
                        // matching app.
                        uriHandler.openUri("https://x.com/sampleaccount")
                    }
                )
            }
        }
    }
}
