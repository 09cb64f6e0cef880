/*
 * Shows a form for completing a punishment with proof: a description field, an optional proof
 * code, an editable photo grid, and cancel and submit buttons. Every value shown comes from the
 * view model's uiState flow, and every user action goes back as a PunishmentProofEvent through
 * onEvent. The screen keeps only its scroll position and a remembered grid state of its own. That
 * grid state is rebuilt from the three photo lists in the UI state, and grid edits return as
 * PhotosGridChanged events carrying only the pending lists.
 */
package com.ixdeno.edictagui.screen.punishmentProof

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaCodeField
import com.ixdeno.edictagui.component.EdictaGroup
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGrid
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGridMode
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGridState
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun PunishmentProofScreen(viewModel: PunishmentProofViewModel) {
    // collectAsState recomposes the screen on each emission of uiState, so state is always the
    // latest snapshot and is never edited here directly.
    val state by viewModel.uiState.collectAsState()
    val currentTheme = ThemeManager.getCurrentTheme()
    val scrollState = rememberScrollState()

    // The outer column fills the screen and scrolls vertically, so the whole form stays reachable
    // when it is taller than the screen; the inner column adds the side padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(currentTheme.backgroundPrimary)
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.height(80.dp))

            EdictaPageTitle(
                label = T { page_punishment_complete }
            )

            EdictaGroup {
                // Each edit sends the full new text as DescriptionChanged, and the field then
                // shows whatever description the view model stores, so the view model decides what
                // is kept.
                EdictaTextField(
                    label = T { field_description },
                    value = state.description,
                    onValueChange = { viewModel.onEvent(PunishmentProofEvent.DescriptionChanged(it)) },
                    multiLine = true
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The code group and its trailing spacer appear only when proofCode is non-null and
            // has a non-whitespace character; null, "" or "   " hide both.
            if (!state.proofCode.isNullOrBlank()) {
                EdictaGroup {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = "Code: ", color = currentTheme.fieldTitle, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
                        // The weighted spacer takes the leftover width, so the label sits at the
                        // start of the row and the code field at the end.
                        Spacer(modifier = Modifier.weight(1f))
                        // The non-null assertion relies on the check above, which reads the same
                        // state snapshot.
                        EdictaCodeField(code = state.proofCode!!)
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
            }

            EdictaGroup {
                // Keyed on the three photo lists, this builds a new grid state only when one of
                // them changes. Recompositions for other reasons, such as typing a description,
                // reuse the same instance.
                val gridState = remember(
                    state.existingPhotoUrls,
                    state.pendingAddedPhotoUrls,
                    state.pendingDeletedPhotoUrls
                ) {
                    EdictaPhotosGridState(
                        existingPhotoUrls = state.existingPhotoUrls,
                        pendingAddedPhotoUrls = state.pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = state.pendingDeletedPhotoUrls
                    )
                }
                // The photos reach the grid through state, so photoUrls is passed empty.
                EdictaPhotosGrid(
                    label = "Fotos",
                    photoUrls = emptyList(),
                    true,
                    mode = EdictaPhotosGridMode.EDIT,
                    state = gridState,
                    onStateChange = { newState ->
                        // Only report states that differ from the one built from the UI state
                        if (newState != gridState) {
                            // Only the pending added and deleted lists are sent back;
                            // existingPhotoUrls stays as the view model holds it.
                            viewModel.onEvent(
                                PunishmentProofEvent.PhotosGridChanged(
                                    pendingAddedPhotoUrls = newState.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = newState.pendingDeletedPhotoUrls
                                )
                            )
                        }
                    }
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                EdictaButton(
                    type = EdictaButtonType.DESTRUCTIVE,
                    label = T { action_cancel },
                    modifier = Modifier.weight(1f)
                ) {
                    viewModel.onEvent(PunishmentProofEvent.Cancel)
                }

                // Submit is enabled only while canSave, computed by the view model, is true.
                // Pressing it sends Save, just as Cancel sends Cancel, and the view model decides
                // what each does.
                EdictaButton(
                    label = T { action_submit },
                    enabled = state.canSave,
                    modifier = Modifier.weight(1f)
                ) {
                    viewModel.onEvent(PunishmentProofEvent.Save)
                }
            }
        }
    }
}
