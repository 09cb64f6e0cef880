/*
 * Renders one scrolling form for a punishment, reading every shown value from the view model's
 * uiState flow and sending each edit back as a PunishmentEvent through viewModel.onEvent. The
 * screen keeps no form data of its own: a field displays a state value, its callback sends an
 * event, and the field changes only once the view model emits a new state and the screen
 * recomposes. Local UI state is limited to the scroll position and the category picker's expanded
 * flag. The state's mode sets the title, decides whether the category and publish group appears,
 * and picks which of six events the save button sends.
 */
package com.ixdeno.edictagui.screen.punishment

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaGroup
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaSchedulePlan
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.component.EdictaToggle
import com.ixdeno.edictagui.dataComponents.EdictaCategoryPicker
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGrid
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGridMode
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGridState
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Pantalla shared de crear/editar castigo (y también draft y template).
 * El `mode` del state decide título, campos y qué evento dispara el botón primario.
 */
@Composable
fun PunishmentScreen(
    viewModel: PunishmentViewModel
) {
    // collectAsState recomposes the whole screen on every new state, so each field below reads
    // from the same snapshot.
    val state by viewModel.uiState.collectAsState()
    val theme = ThemeManager.getCurrentTheme()
    // Remembered so the scroll offset survives recomposition; the outer column scrolls as a whole,
    // so the action buttons scroll with the form.
    val scroll = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundPrimary)
            .verticalScroll(scroll,),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    )
    {

        // The inner column adds 16dp side padding, while the outer column keeps the background
        // across the full width.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        )
        {

            Spacer(modifier = Modifier.height(80.dp))

            // This when is an expression over ScreenMode with no else branch, so it must cover
            // every mode. A new mode forces a branch here and in the save button's handler.
            val screenTitle = when (state.mode) {
                ScreenMode.CREATE_ELEMENT   -> T { page_punishment_create }
                ScreenMode.EDIT_ELEMENT     -> T { page_punishment_edit }
                ScreenMode.CREATE_DRAFT     -> T { page_punishment_draft_create }
                ScreenMode.EDIT_DRAFT       -> T { page_punishment_draft_edit }
                ScreenMode.CREATE_TEMPLATE  -> T { page_punishment_template_create }
                ScreenMode.EDIT_TEMPLATE    -> T { page_punishment_template_edit }
            }

            EdictaPageTitle(label = screenTitle)

            // ───────── Text Inputs (título + descripción) ─────────
            EdictaGroup {
                // The text shown is always state.subject, so typed characters appear only after
                // the view model stores them via SubjectChanged.
                EdictaTextField(
                    label = T { field_title },
                    value = state.subject,
                    onValueChange = {
                        viewModel.onEvent(PunishmentEvent.SubjectChanged(it))
                    }
                )

                // multiLine lets the description span several lines; otherwise it follows the same
                // event round trip as the title.
                EdictaTextField(
                    label = T { field_description },
                    value = state.body,
                    multiLine = true,
                    onValueChange = {
                        viewModel.onEvent(PunishmentEvent.BodyChanged(it))
                    }
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ───────── Requisitos (foto/código) ─────────
            EdictaGroup {
                Spacer(modifier = Modifier.height(8.dp))

                EdictaToggle(
                    label = T { field_requires_photo },
                    value = state.requiresPhoto,
                    onValueChange = {
                        viewModel.onEvent(PunishmentEvent.RequiresPhotoChanged(it))
                    }
                )

                // The code toggle is only composed while requiresPhoto is true. Switching the
                // photo toggle off hides it but sends no RequiresCodeChanged, so whatever
                // requiresCode holds then depends on the view model.
                if (state.requiresPhoto) {
                    EdictaToggle(
                        label = T { field_requires_code },
                        value = state.requiresCode,
                        onValueChange = {
                            viewModel.onEvent(PunishmentEvent.RequiresCodeChanged(it))
                        }
                    )
                }
            }
            // The schedule plan below gets five state values, each paired with its own change
            // event, and holds none of them itself.
            Spacer(modifier = Modifier.height(16.dp))

            // ───────── Planificación (inicio/fin/repetición/random) ─────────
            EdictaSchedulePlan(
                startAtValue = state.startAt,
                onStartAtChange = {
                    viewModel.onEvent(PunishmentEvent.StartAtChanged(it))
                },
                startEndValue = state.startEnd,
                onStartEndChange = {
                    viewModel.onEvent(PunishmentEvent.StartEndChanged(it))
                },
                repetitions = state.repetitions,
                onRepetitionsChange = {
                    viewModel.onEvent(PunishmentEvent.RepetitionsChanged(it))
                },
                startRandom = state.startRandom,
                onStartRandomChange = {
                    viewModel.onEvent(PunishmentEvent.StartRandomChanged(it))
                },
                visibility = state.visibilityUntilStart,
                onVisibilityChange = {
                    viewModel.onEvent(PunishmentEvent.VisibilityUntilStartChanged(it))
                }
            )
            Spacer(modifier = Modifier.height(16.dp))

            // ───────── Categoría + publicación ─────────
            // Solo en modo TEMPLATE. El toggle de publish queda gateado por
            // role=ACTIVE.
            if (state.mode == ScreenMode.CREATE_TEMPLATE ||
                state.mode == ScreenMode.EDIT_TEMPLATE
            ) {
                EdictaGroup {
                    // The role is read from AppStore during composition. For example, a template
                    // edited with a role other than ACTIVE shows only the category picker, and
                    // state.isPublished keeps its value without being editable here.
                    if (AppStore.requireProfile().role == AppRole.ACTIVE) {
                        EdictaToggle(
                            label = T { field_publish },
                            value = state.isPublished,
                            onValueChange = {
                                viewModel.onEvent(PunishmentEvent.IsPublishedChanged(it))
                            }
                        )
                    }
                    // Remembered inside the template branch, so the picker starts collapsed and
                    // resets whenever this group leaves composition; the view model never sees it.
                    val categoryPickerExpanded = remember { mutableStateOf(false) }
                    EdictaCategoryPicker(
                        label = T { field_category },
                        selectedCategoryId = state.categoryId,
                        onSelectCategoryId = {
                            viewModel.onEvent(PunishmentEvent.CategoryChanged(it))
                        },
                        expanded = categoryPickerExpanded.value,
                        onExpandedChange = { categoryPickerExpanded.value = it },
                        themeText = theme.textTitle,
                        themeBg = theme.backgroundSecondary
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ───────── Fotos ─────────
            // Grid de fotos; solo se emite un evento si el estado del grid cambió.
            EdictaGroup {
                // Keyed on the three URL lists, so a new grid state is built only when one of them
                // changes. Unrelated edits, such as typing in the title, reuse the same object.
                val photosState = remember(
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
                // Fixed "Fotos" label and an empty `photoUrls` list; the URLs to show come through
                // `state`.
                EdictaPhotosGrid(
                    label = "Fotos",
                    photoUrls = emptyList(),
                    mode = EdictaPhotosGridMode.EDIT,
                    showPhotos = true,
                    state = photosState,
                    onStateChange = { newState ->
                        if (newState != photosState) {
                            // Only real changes are forwarded, and only the two pending lists;
                            // existing URLs stay owned by the view model. Example: adding one
                            // photo gives newState one more pending-added entry, so the event
                            // fires, the view model updates state, the remember keys change, and
                            // photosState is rebuilt from the new lists.
                            viewModel.onEvent(
                                PunishmentEvent.PhotosGridChanged(
                                    pendingAddedPhotoUrls = newState.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = newState.pendingDeletedPhotoUrls
                                )
                            )
                        }
                    }
                )
            }

            // ───────── Acciones ─────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel sends the same event in every mode and has no confirmation step at this
                // level.
                EdictaButton(
                    label = T { action_cancel },
                    type = EdictaButtonType.DESTRUCTIVE,
                    modifier = Modifier.weight(1f),
                    onClick = { viewModel.onEvent(PunishmentEvent.Cancel) }
                )

                // The button label is the same save text in all six modes; only the event sent
                // differs.
                val ctaLabel = T { action_save }

                // The button is disabled unless state.canSave is true. On click, the mode from the
                // composed state picks the event: element modes save or update the punishment,
                // draft modes send Suggest or UpdateSuggestion, and template modes save or update
                // the template.
                EdictaButton(
                    label = ctaLabel,
                    enabled = state.canSave,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        val event = when (state.mode) {
                            ScreenMode.CREATE_ELEMENT  -> PunishmentEvent.SavePunishment
                            ScreenMode.EDIT_ELEMENT    -> PunishmentEvent.UpdatePunishment
                            ScreenMode.CREATE_DRAFT    -> PunishmentEvent.Suggest
                            ScreenMode.EDIT_DRAFT      -> PunishmentEvent.UpdateSuggestion
                            ScreenMode.CREATE_TEMPLATE -> PunishmentEvent.SaveTemplate
                            ScreenMode.EDIT_TEMPLATE   -> PunishmentEvent.UpdateTemplate
                        }
                        viewModel.onEvent(event)
                    }
                )
            }
        }
    }
}
