/*
 * Draws the invitation-code redemption page from the view model's state and sends each user action
 * back to it as a RedeemCodeEvent. Data flows one way: uiState is collected, its code fills the
 * text field and canRedeem decides whether the redeem button is enabled. Typing, cancel and redeem
 * only send events, so any visible change must come from the view model updating uiState.
 */
package com.ixdeno.edictagui.screen.redeemCode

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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun RedeemCodeScreen(viewModel: RedeemCodeViewModel) {
    // collectAsState recomposes the screen on every uiState emission, so the field text and button
    // state always match the latest state.
    val uiState by viewModel.uiState.collectAsState()
    val currentTheme = ThemeManager.getCurrentTheme()

    // The outer column fills the screen with the theme background, and navigationBarsPadding keeps
    // the content clear of the system navigation bar.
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
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(80.dp))
            EdictaPageTitle(T { page_redeem_invitation_code })
            Spacer(modifier = Modifier.height(24.dp))
            // The field is controlled: it shows uiState.code and sends each edit as CodeChanged,
            // so the text changes only after the view model updates its state.
            EdictaTextField(
                label = T { field_pairing_code },
                value = uiState.code,
                onValueChange = { viewModel.onEvent(RedeemCodeEvent.CodeChanged(it)) }
            )
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Both buttons use weight 1f, so the row is split evenly between them with 12 dp
                // in between.
                EdictaButton(
                    modifier = Modifier.weight(1f),
                    label = T { action_cancel },
                    type = EdictaButtonType.DESTRUCTIVE,
                    onClick = { viewModel.onEvent(RedeemCodeEvent.Cancel) }
                )
                // The button is disabled while canRedeem is false, so this button cannot send
                // Redeem in that state.
                EdictaButton(
                    modifier = Modifier.weight(1f),
                    label = T { action_redeem_code },
                    enabled = uiState.canRedeem,
                    onClick = { viewModel.onEvent(RedeemCodeEvent.Redeem) }
                )
            }
        }
    }
}
