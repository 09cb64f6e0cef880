/*
 * Renders a scrollable form for composing an invitation or application to one recipient, driven by
 * InvitationViewModel. State flows one way: uiState is collected and drawn, and every edit or
 * button press goes back as an InvitationEvent through onEvent instead of changing anything
 * locally. The page title depends on the role of the profile held in AppStore.
 */
package com.ixdeno.edictagui.screen.invitation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaReadOnlyField
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun InvitationScreen(viewModel: InvitationViewModel) {
    // collectAsState recomposes the screen on each new state the view model emits, so the fields
    // and the save button reflect its latest values.
    val uiState by viewModel.uiState.collectAsState()
    val theme = ThemeManager.getCurrentTheme()
    // Remembered so the scroll position survives recomposition while the user types.
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundPrimary)
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(80.dp))

            EdictaPageTitle(
                label =
                T {
                    // The role is read from AppStore on each recomposition, not from uiState.
                    // ACTIVE shows the invitation title, and any other role shows the application
                    // title.
                    if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                        page_invitation_create
                    } else {
                        page_application_create
                    }
                }
            )

            // The recipient is display-only; this screen sends no event that could change it.
            EdictaReadOnlyField(
                label = T { field_recipient },
                value = uiState.recipientName,
            )

            // The field is controlled: a typed character only appears once the view model emits a
            // state whose subject includes it, so onEvent must update uiState or input is lost.
            EdictaTextField(
                label = T { field_subject },
                value = uiState.subject,
                onValueChange = { viewModel.onEvent(InvitationEvent.SubjectChanged(it)) },
            )
            EdictaTextField(
                label = T { field_body },
                value = uiState.body,
                onValueChange = { viewModel.onEvent(InvitationEvent.BodyChanged(it)) },
                multiLine = true
            )

            // Actions
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons take weight 1f, so they split the row width equally after the 12dp
                // gap.
                EdictaButton(
                    type = EdictaButtonType.DESTRUCTIVE,
                    label = T { action_cancel },
                    onClick = { viewModel.onEvent(InvitationEvent.Cancel) },
                    modifier = Modifier.weight(1f)
                )
                // Save stays disabled until the view model sets canSave, which is the only place
                // that rule lives.
                EdictaButton(
                    label = T { action_save },
                    enabled = uiState.canSave,
                    onClick = { viewModel.onEvent(InvitationEvent.Save) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
