/*
 * Builds one scrolling password form whose sections are chosen from the view model's state: the
 * mode picks the title and intro text, and during a reset the reset step decides whether code
 * entry or new-password entry is shown. State is read from viewModel.uiState, and every edit or
 * button press goes back through viewModel.onEvent as a PasswordEvent, so the screen keeps no form
 * data of its own. Buttons are enabled only by the canSend, canVerify and canSave flags carried in
 * the state. For a reset the user sends a code, verifies it, and once resetStep becomes
 * CHANGE_PASSWORD the code section is swapped for the password fields.
 */
package com.ixdeno.edictagui.screen.password

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.events.PasswordResetStep
import com.ixdeno.edictacore.events.PasswordScreenMode
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaGroup
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun PasswordScreen(viewModel: PasswordViewModel) {
    // Delegating with by makes each new uiState emission recompose this function, so the visible
    // sections follow the view model without extra wiring.
    val state by viewModel.uiState.collectAsState()
    // Remembered so the scroll position survives recomposition caused by each keystroke.
    val scrollState = rememberScrollState()

    // Scrolling the outer column with navigationBarsPadding inside it lets the last button scroll
    // clear of the system navigation bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeManager.getCurrentTheme().backgroundPrimary)
            .verticalScroll(scrollState)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(80.dp))

            EdictaPageTitle(
                label = when (state.mode) {
                    PasswordScreenMode.CHANGE_PASSWORD -> T { page_change_password }
                    PasswordScreenMode.RESET_PASSWORD -> T { page_reset_password }
                    PasswordScreenMode.VERIFY_EMAIL -> T { page_verify_email }
                }
            )
            Spacer(Modifier.height(24.dp))

            if (state.mode == PasswordScreenMode.VERIFY_EMAIL) {
                EdictaGroup {
                    // Two localized strings joined with a blank line between them, shown as one
                    // text block.
                    val verification = T { dialog_verify_email } + "\n\n" + T { info_not_verified }
                    BasicText(verification)
                }
                Spacer(Modifier.height(16.dp))
            }

            if (state.mode == PasswordScreenMode.RESET_PASSWORD) {
                EdictaGroup {
                    BasicText(T { info_reset_password })
                }
                Spacer(Modifier.height(16.dp))
            }

            // Code sending and verification, shown until a reset reaches the password step
            val showSendSection = state.mode != PasswordScreenMode.CHANGE_PASSWORD &&
                                  state.resetStep != PasswordResetStep.CHANGE_PASSWORD

            // Traced: RESET_PASSWORD with a step other than CHANGE_PASSWORD shows it,
            // RESET_PASSWORD at CHANGE_PASSWORD hides it, CHANGE_PASSWORD mode never shows it.
            if (showSendSection) {
                EdictaGroup {
                    // Only a reset asks for the email address here; in VERIFY_EMAIL mode no
                    // address field is shown before sending.
                    if (state.mode == PasswordScreenMode.RESET_PASSWORD) {
                        EdictaTextField(
                            label = T { field_email },
                            value = state.email,
                            onValueChange = { viewModel.onEvent(PasswordEvent.EmailChanged(it)) }
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) stretches the single button across the row.
                        EdictaButton(
                            label = T { action_send_code },
                            modifier = Modifier.weight(1f),
                            enabled = state.canSend,
                            onClick = { viewModel.onEvent(PasswordEvent.SendCode) }
                        )
                    }

                    Spacer(Modifier.height(8.dp))

                    // The code field stays visible before a code is sent; whether verifying is
                    // possible is left to state.canVerify.
                    EdictaTextField(
                        label = T { field_verification_code },
                        value = state.verificationCode,
                        onValueChange = { viewModel.onEvent(PasswordEvent.CodeChanged(it)) }
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        EdictaButton(
                            label = T { action_verify_code },
                            modifier = Modifier.weight(1f),
                            enabled = state.canVerify,
                            onClick = { viewModel.onEvent(PasswordEvent.VerifyCode) }
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
            }

            // Traced: CHANGE_PASSWORD mode always shows it, RESET_PASSWORD shows it only at the
            // CHANGE_PASSWORD step, and VERIFY_EMAIL never does, so the code and password sections
            // never appear together.
            val showChangePasswordSection = state.mode == PasswordScreenMode.CHANGE_PASSWORD ||
                                            (state.mode == PasswordScreenMode.RESET_PASSWORD && 
                                             state.resetStep == PasswordResetStep.CHANGE_PASSWORD)

            if (showChangePasswordSection) {
                EdictaGroup {
                    // Each keystroke is sent as PasswordChanged and the field shows
                    // state.password, so the field displays only what the view model stores.
                    EdictaTextField(
                        label = T { field_password },
                        value = state.password,
                        onValueChange = { viewModel.onEvent(PasswordEvent.PasswordChanged(it)) },
                        isSecure = true
                    )
                    Spacer(Modifier.height(16.dp))
                    // No match check between the two entries happens here; the Save button relies
                    // on state.canSave.
                    EdictaTextField(
                        label = T { field_password_confirm },
                        value = state.passwordConfirm,
                        onValueChange = { viewModel.onEvent(PasswordEvent.ConfirmPasswordChanged(it)) },
                        isSecure = true
                    )
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        EdictaButton(
                            label = T { action_save },
                            modifier = Modifier.weight(1f),
                            enabled = state.canSave,
                            onClick = { viewModel.onEvent(PasswordEvent.Save) }
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel is outside every condition, so it appears in all modes and steps, and has
                // no enabled flag.
                EdictaButton(
                    label = T { action_cancel },
                    type = EdictaButtonType.DESTRUCTIVE,
                    modifier = Modifier.weight(1f),
                    onClick = { viewModel.onEvent(PasswordEvent.Cancel) }
                )
            }
        }
    }
}
