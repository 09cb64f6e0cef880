/*
 * Renders a scrollable screen that lists the profiles from the view model's state as cards, lets
 * the user pick partners, then confirm or cancel. Data flows one way: uiState is collected as
 * Compose state, so each new value redraws the list. Taps flow back as RelationPickerEvent values
 * through onEvent. A card shows as selected when its id is in state.selectedProfiles, and the
 * confirm button is enabled only while that set has at least one id.
 */
package com.ixdeno.edictagui.screen.relationPicker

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.dataComponents.EdictaProfileCard
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager
import java.util.UUID

@Composable
fun RelationPickerScreen(
    viewModel: RelationPickerViewModel
) {
    val model = viewModel
    val theme = ThemeManager.getCurrentTheme()
    // collectAsState subscribes to uiState and triggers recomposition on each emission; the by
    // delegate makes state read the latest value.
    val state by model.uiState.collectAsState()
    // Remembered, so the scroll position survives recompositions caused by selection changes.
    val scrollState = rememberScrollState()

    // navigationBarsPadding comes after verticalScroll in the chain, so the inset pads the
    // scrolled content rather than the outer viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundPrimary)
            .verticalScroll(scrollState)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(80.dp))
            EdictaPageTitle(
                label = T {
                    page_partner_select
                }
            )

            Spacer(Modifier.height(12.dp))

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The selected look depends only on whether the profile's id is in
                // selectedProfiles. Whether a tap toggles a profile or replaces the previous pick
                // is decided by how the view model handles SelectPartner.
                state.Profiles.forEach { profile ->
                    EdictaProfileCard(
                        modifier = Modifier.padding(bottom = 8.dp),
                        profile = profile,
                        onClick = {
                            model.onEvent(RelationPickerEvent.SelectPartner(profile.id))
                            onSelectConnectedProfile(profile.id)
                        },
                        isSelected = profile.id in state.selectedProfiles,
                        preventExpand = true,
                    )
                }
            }

            // Both buttons use weight(1f), so they split the row's width equally with a 12dp gap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                EdictaButton(
                    label = T { action_cancel },
                    type = EdictaButtonType.DESTRUCTIVE,
                    modifier = Modifier.weight(1f),
                    onClick = { model.onEvent(RelationPickerEvent.Cancel) }
                )

                // With an empty selectedProfiles the button is disabled, so Select is sent only
                // after at least one profile has been picked.
                EdictaButton(
                    label = T { action_confirm },
                    enabled = state.selectedProfiles.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                    onClick = { model.onEvent(RelationPickerEvent.Select) }
                )
            }
        }
    }
}

private fun onSelectConnectedProfile(profileId: UUID) {
}
