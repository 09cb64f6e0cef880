/*
 * Draws a scrolling form for writing a message or, when the state's isReport flag is set, filing a
 * report, and it shows only what the view model's UI state holds. Each edit, photo change, cancel
 * and save goes back as a MessageEvent through viewModel.onEvent, and the screen redraws from the
 * new state instead of keeping its own copy of the fields. The recipient block appears only for
 * messages, and is editable or read-only depending on the state. Photo edits go through a grid
 * state that is rebuilt from the three photo URL lists in the UI state.
 */
package com.ixdeno.edictagui.screen.message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaGroup
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaReadOnlyField
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.component.EdictaText
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGrid
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGridMode
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGridState
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun MessageScreen(
    viewModel: MessageViewModel
) {
    // Each new state the view model emits causes a recomposition, so every field below always
    // reads the latest value.
    val uiState by viewModel.uiState.collectAsState()
    val currentTheme = ThemeManager.getCurrentTheme()
    // The scroll state is remembered so the scroll position survives recomposition, and the outer
    // column scrolls the whole form, buttons included.
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(currentTheme.backgroundPrimary)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(
                    horizontal = 16.dp,
                    vertical = 0.dp
                )
                .fillMaxWidth()
        ) {
            // Top margin
            Spacer(modifier = Modifier.height(80.dp))

            // The isReport flag chooses the title here, hides the recipient block below and
            // switches the label of the save button.
            EdictaPageTitle(if (!uiState.isReport) T { page_message_create } else T { page_report })

            // Reports skip the recipient block and the spacer after it, so the message block sits
            // directly under the title.
            if (!uiState.isReport) {
                // Recipient Block
                EdictaGroup {
                    // Both branches show recipientName; the recipientEditable flag only decides
                    // whether the user can change it.
                    if (uiState.recipientEditable) {
                        EdictaText(
                            T { field_recipient },
                            bottomPadding = 4
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The fixed 24 by 56 dp box centres the "@" prefix vertically beside
                            // the text field.
                            Box(
                                modifier = Modifier
                                    .width(24.dp)
                                    .height(56.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                EdictaText(
                                    "@",
                                    fillMaxWidth = false,
                                    bottomPadding = 0
                                )
                            }
                            // The label is empty because the recipient caption is drawn by the
                            // text above, and weight(1f) gives the field the width left after the
                            // 24 dp box and the 8 dp gap.
                            EdictaTextField(
                                label = "",
                                value = uiState.recipientName,
                                onValueChange = { viewModel.onEvent(MessageEvent.RecipientChanged(it)) },
                                modifier = Modifier.weight(1f)
                            )
                        }
                    } else {
                        EdictaReadOnlyField(
                            label = T { field_recipient },
                            uiState.recipientName
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
            }

            // Message Block
            EdictaGroup {
                EdictaTextField(
                    label = T { field_subject },
                    value = uiState.subject,
                    onValueChange = { viewModel.onEvent(MessageEvent.SubjectChanged(it)) }
                )

                Spacer(modifier = Modifier.height(16.dp))

                EdictaTextField(
                    label = T { field_body },
                    value = uiState.body,
                    onValueChange = { viewModel.onEvent(MessageEvent.BodyChanged(it)) },
                    multiLine = true
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Photos Block
            EdictaGroup {
                // Keyed on the three lists, the grid state is rebuilt only when one of them
                // changes, so typing in the subject or body reuses the same instance.
                val gridState = remember(uiState.existingPhotoUrls, uiState.pendingAddedPhotoUrls, uiState.pendingDeletedPhotoUrls) {
                    EdictaPhotosGridState(
                        existingPhotoUrls = uiState.existingPhotoUrls,
                        pendingAddedPhotoUrls = uiState.pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = uiState.pendingDeletedPhotoUrls
                    )
                }

                // A state equal to the current one sends no event. Only the pending added and
                // deleted lists are sent, because the existing URLs come from the view model's
                // state.
                val onGridChanged: (EdictaPhotosGridState) -> Unit = { nextState ->
                    if (nextState != gridState) {
                        viewModel.onEvent(
                            MessageEvent.PhotosGridChanged(
                                pendingAddedPhotoUrls = nextState.pendingAddedPhotoUrls,
                                pendingDeletedPhotoUrls = nextState.pendingDeletedPhotoUrls
                            )
                        )
                    }
                }

                // The photos reach the grid through its state in EDIT mode, and photoUrls is
                // passed as an empty list.
                EdictaPhotosGrid(
                    label = "Fotos",
                    photoUrls = emptyList(),
                    showPhotos = true,
                    mode = EdictaPhotosGridMode.EDIT,
                    state = gridState,
                    onStateChange = onGridChanged
                )
            }

            // Action Buttons
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel is never disabled, and each button has weight 1, so the two split the row
                // equally.
                EdictaButton(
                    type = EdictaButtonType.DESTRUCTIVE,
                    label = T { action_cancel },
                    modifier = Modifier.weight(1f),
                    onClick = { viewModel.onEvent(MessageEvent.Cancel) }
                )

                // The view model decides through canSave whether saving is allowed, and the button
                // sends the same Save event whether it reads report or send.
                EdictaButton(
                    label = if (uiState.isReport) T { action_report } else T { action_send },
                    enabled = uiState.canSave,
                    modifier = Modifier.weight(1f),
                    onClick = { viewModel.onEvent(MessageEvent.Save) }
                )
            }
        }
    }
}
