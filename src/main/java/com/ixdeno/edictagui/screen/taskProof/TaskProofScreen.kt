/*
 * Renders the task-completion form, which has a description field, an optional proof code, an
 * editable photo grid, and cancel and submit buttons. Every displayed value comes from the view
 * model's uiState flow, and every user action goes back as a TaskProofEvent through onEvent. Apart
 * from scroll position and a remembered grid state, the screen keeps no form data of its own. The
 * grid state is rebuilt from three URL lists whenever any of them changes, and grid edits are
 * forwarded only when they differ from that state.
 */
package com.ixdeno.edictagui.screen.taskProof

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
fun TaskProofScreen(viewModel: TaskProofViewModel) {
    // collectAsState recomposes the screen on each new uiState emission, and the delegated state
    // always reads the latest collected value.
    val state by viewModel.uiState.collectAsState()
    val currentTheme = ThemeManager.getCurrentTheme()

    val scrollState = rememberScrollState()

    // The outer column scrolls vertically, so the buttons stay reachable when the multi-line
    // description grows or many photos are shown.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(currentTheme.backgroundPrimary)
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(80.dp))

            EdictaPageTitle(label = T { page_task_complete })

            EdictaGroup {
                EdictaTextField(
                    label = T { field_description },
                    value = state.description,
                    onValueChange = { viewModel.onEvent(TaskProofEvent.DescriptionChanged(it)) },
                    multiLine = true
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The code row appears only when proofCode is non-null and holds at least one
            // non-whitespace character. A null, empty or blank code hides both the group and its
            // trailing 16 dp spacer.
            if (!state.proofCode.isNullOrBlank()) {
                EdictaGroup {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "Code: ",
                            style = MaterialTheme.typography.bodySmall,
                            color = currentTheme.fieldTitle,
                            fontWeight = FontWeight.Medium
                        )

                        Spacer(modifier = Modifier.weight(1f))

                        // The !! cannot fail here because the isNullOrBlank check above has
                        // already excluded null.
                        EdictaCodeField(code = state.proofCode!!)
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
            }

            EdictaGroup {
                // The remember call is keyed on the three lists. If any of them changes by
                // equality, a new EdictaPhotosGridState is built; otherwise the same instance is
                // reused across recompositions, and the comparison in onStateChange relies on
                // that.
                val photosState = remember(
                    state.existingPhotoUrls,
                    state.pendingAddedPhotoUrls,
                    state.pendingDeletedPhotoUrls
                ) {
                    EdictaPhotosGridState(
                        existingPhotoUrls = state.existingPhotoUrls,
                        pendingAddedPhotoUrls = state.pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = state.pendingDeletedPhotoUrls,
                    )
                }

                EdictaPhotosGrid(
                    label = "Fotos",
                    emptyList(),
                    showPhotos = true,
                    state = photosState,
                    mode = EdictaPhotosGridMode.EDIT,
                    onStateChange = { newState ->
                        if (newState != photosState) {
                            // This runs only when the grid reports a state unequal to the
                            // remembered one, so an unchanged callback sends no event. Only the
                            // pending added and deleted lists travel in the event, and existing
                            // URLs are left to the view model.
                            viewModel.onEvent(
                                TaskProofEvent.PhotosGridChanged(
                                    pendingAddedPhotoUrls = newState.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = newState.pendingDeletedPhotoUrls
                                )
                            )
                        }
                    },
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel is always enabled. Both buttons take weight 1f, so they split the row
                // width equally with 12 dp between them.
                EdictaButton(
                    label = T { action_cancel },
                    type = EdictaButtonType.DESTRUCTIVE,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        viewModel.onEvent(TaskProofEvent.Cancel)
                    }
                )

                // Submit sends TaskProofEvent.Save and stays disabled while state.canSave is
                // false.
                EdictaButton(
                    label = T { action_submit },
                    modifier = Modifier.weight(1f),
                    enabled = state.canSave,
                    onClick = {
                        viewModel.onEvent(TaskProofEvent.Save)
                    }
                )
            }
        }
    }
}
