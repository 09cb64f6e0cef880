/*
 * Draws the invitation code page from the view model's uiState and sends button presses back to it
 * as InvitationCodeEvent values through onEvent. The page shows a title, the code field and a row
 * of buttons. Which buttons appear, and what they send, depends only on whether the state's code
 * is null. When a new state arrives, the page redraws and switches between the two button layouts.
 */
package com.ixdeno.edictagui.screen.invitationCode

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaCodeDisplay
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun InvitationCodeScreen(viewModel: InvitationCodeViewModel) {
    // collectAsState makes this composable redraw on each new uiState, and the click lambdas read
    // state.value when the click happens, so each press sees the latest code.
    val state = viewModel.uiState.collectAsState()
    val currentTheme = ThemeManager.getCurrentTheme()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(currentTheme.backgroundPrimary)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(80.dp))

            EdictaPageTitle(T { page_invitation_code })

            Spacer(Modifier.height(24.dp))

            // The code is null until one has been produced, so this field must accept an empty
            // value.
            EdictaCodeDisplay(T { field_pairing_code }, value = state.value.code)

            Spacer(Modifier.height(20.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel is offered only before a code exists; once a code is shown, the row holds
                // a single button.
                if (state.value.code == null) {
                    EdictaButton(
                        type = EdictaButtonType.DESTRUCTIVE,
                        label = T { action_cancel },
                        modifier = Modifier.weight(1f),
                        onClick = {
                            viewModel.onEvent(InvitationCodeEvent.Cancel)
                        }
                    )
                }
                // With weight 1f on both buttons, they split the row equally when Cancel is
                // present, and this one fills the row when it is alone.
                EdictaButton(
                    label = if (state.value.code == null) T { action_generate_code } else T { action_close },
                    modifier = Modifier.weight(1f),
                    onClick = {
                        if (state.value.code == null) {
                            viewModel.onEvent(InvitationCodeEvent.Generate)
                        } else {
                            // Close has no event of its own, so after a code exists the view model
                            // receives Cancel here too.
                            viewModel.onEvent(InvitationCodeEvent.Cancel)
                        }
                    }
                )
            }
        }
    }
}
