/*
 * Renders a scrollable form for creating or editing a rule in one of six modes, which are create
 * or edit for an element, a draft or a template. Every field is read from the view model's uiState
 * flow, and every edit goes back as a RuleEvent through viewModel.onEvent. The screen keeps almost
 * no state of its own: values flow down from uiState, changes flow up as events, and the next
 * emitted state redraws the form. uiState.mode picks the page title, which blocks appear and which
 * event the save button sends.
 */
package com.ixdeno.edictagui.screen.rule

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
import com.ixdeno.edictagui.component.EdictaDurationField
import com.ixdeno.edictagui.component.EdictaGroup
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaRepetitionPlan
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
 * The single entry point of the screen, driven only by the view model it receives, with the
 * profile and the theme read from their global holders.
 */
@Composable
fun RuleScreen(viewModel: RuleViewModel) {
    // collectAsState subscribes to the flow while this composable stays in composition, and each
    // new state recomposes the whole form with the new values.
    val uiState by viewModel.uiState.collectAsState()
    // Read on every recomposition; the profile's role is used only to decide whether the publish
    // toggle shows in template modes.
    val profile = AppStore.requireProfile()
    // The theme supplies the page background and the colours passed to the category picker further
    // down.
    val theme = ThemeManager.getCurrentTheme()

    // Remembered so the scroll position survives recompositions, for example the one caused by
    // each keystroke in a text field.
    val scrollState = rememberScrollState()
    // The outer column fills the screen and scrolls, while the inner column adds the 16dp side
    // margins and holds the content.
    Column(
        modifier = Modifier.fillMaxSize().background(theme.backgroundPrimary).verticalScroll(scrollState),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.CenterHorizontally
    ) {
        // Every block below is stacked from the top and centred horizontally inside these margins.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment   = Alignment.CenterHorizontally
        ) {
            // Fixed 80dp gap above the title, placed inside the scrolling area so it scrolls away
            // with the content.
            Spacer(modifier = Modifier.height(80.dp))

            // título de la página según el modo
            EdictaPageTitle(
                when (uiState.mode) {
                    // Each of the six modes has its own title key, so for example EDIT_DRAFT shows
                    // the text for page_rule_draft_edit.
                    ScreenMode.CREATE_ELEMENT -> T { page_rule_create }
                    ScreenMode.EDIT_ELEMENT -> T { page_rule_edit }
                    ScreenMode.CREATE_DRAFT -> T { page_rule_draft_create }
                    ScreenMode.EDIT_DRAFT -> T { page_rule_draft_edit }
                    ScreenMode.CREATE_TEMPLATE -> T { page_rule_template_create }
                    ScreenMode.EDIT_TEMPLATE -> T { page_rule_template_edit }
                }
            )

            // Subject and body are controlled fields: what they show is always uiState, so text
            // appears only once the view model has processed the change event and emitted the new
            // state.
            EdictaGroup { // bloque que contiene los campos de texto

                // título
                EdictaTextField(
                    value = uiState.subject,
                    onValueChange = { viewModel.onEvent(RuleEvent.SubjectChanged(it)) },
                    label = T { field_title },
                )
                Spacer(Modifier.height(16.dp))

                // cuerpo
                EdictaTextField(
                    value = uiState.body,
                    onValueChange = { viewModel.onEvent(RuleEvent.BodyChanged(it)) },
                    label = T { field_description },
                    multiLine = true,
                )
            }

            // Separates the text group from the duration and proof group.
            Spacer(Modifier.height(16.dp))

            // bloque para la duración
            EdictaGroup {
                // duración límite para la prueba de ejecución
                EdictaDurationField(
                    label = T { field_duration_limit_execution_proof },
                    value = uiState.maxDuration,
                    onValueChange = { viewModel.onEvent(RuleEvent.MaxDurationChanged(it)) }
                )

                // Gap between the duration field and the first toggle in the same group.
                Spacer(Modifier.height(8.dp))

                // interruptor para que el tiempo empiece solo cuando se vea por primera vez
                EdictaToggle(
                    label = T { field_start_after_seen },
                    value = uiState.startAfterSeen,
                    onValueChange = { viewModel.onEvent(RuleEvent.StartAfterSeenChanged(it)) }
                )

                // The requires-code toggle that follows is composed only while requiresPhoto is
                // true; this screen sends no event to change requiresCode when the photo toggle is
                // switched off, so that value stays in uiState as it was.
                Spacer(Modifier.height(8.dp))

                // interruptor para tareas que requieren foto
                EdictaToggle(
                    label = T { field_requires_photo },
                    value = uiState.requiresPhoto,
                    onValueChange = { viewModel.onEvent(RuleEvent.RequiresPhotoChanged(it)) }
                )

                // interruptor para tareas que requieren código
                if (uiState.requiresPhoto) EdictaToggle(
                    label = T { field_requires_code },
                    value = uiState.requiresCode,
                    onValueChange = { viewModel.onEvent(RuleEvent.RequiresCodeChanged(it)) }
                )
            }

            // showDays is true only when repeatType is exactly the string "none", so choosing any
            // other repeat type in the repetition block hides the day selection here.
            Spacer(Modifier.height(16.dp))

            // SELECTORES DE FECHAS Y REPETICIÓN ---------------------
            // bloque con fecha/hora y selectores de visibilidad y repetición
            EdictaSchedulePlan(
                startAtValue = uiState.startAt,
                onStartAtChange = { viewModel.onEvent(RuleEvent.StartAtChanged(it)) },
                startEndValue = uiState.startEnd,
                onStartEndChange = { viewModel.onEvent(RuleEvent.StartEndChanged(it)) },
                repetitions = uiState.repetitions,
                onRepetitionsChange = { viewModel.onEvent(RuleEvent.RepetitionsChanged(it)) },
                startRandom = uiState.startRandom,
                onStartRandomChange = { viewModel.onEvent(RuleEvent.StartRandomChanged(it)) },
                visibility = uiState.visibilityUntilStart,
                onVisibilityChange = { viewModel.onEvent(RuleEvent.VisibilityUntilStartChanged(it)) },
                showDays = uiState.repeatType == "none"
            )

            // ----------- bloque extra para repeticiones del plan
            if (uiState.startAt != null) {
                // The spacer sits inside the startAt check, so no empty gap appears when no start
                // date is set.
                Spacer(Modifier.height(16.dp))
                // The repetition plan appears only after a start date is chosen, and the
                // repeatType it reports feeds back into showDays of the schedule plan above.
                EdictaRepetitionPlan(
                    repeatType = uiState.repeatType,
                    onRepeatTypeChange = { viewModel.onEvent(RuleEvent.RepeatTypeChanged(it)) },
                    interval = uiState.interval,
                    onIntervalChange = { viewModel.onEvent(RuleEvent.IntervalChanged(it)) },
                    weekDays = uiState.weekDays,
                    onWeekDaysChange = { viewModel.onEvent((RuleEvent.WeekDaysChanged(it))) },
                    monthDay = uiState.monthDay,
                    onMonthDayChange = {  viewModel.onEvent(RuleEvent.MonthDayChanged(it)) }
                )
            } // FIN SELECTORES DE FECHAS Y REPETICIÓN ---------------

            // Gap before the group that holds activation, publishing and category, whose content
            // depends on the mode.
            Spacer(Modifier.height(16.dp))

            // bloque para activar o compartir la regla
            EdictaGroup {
                // interruptor para activar o desactivar la regla
                if (uiState.mode == ScreenMode.CREATE_ELEMENT || uiState.mode == ScreenMode.EDIT_ELEMENT) {
                    // Only the two element modes show the activation toggle, and the two draft
                    // modes show nothing in this group at all.
                    EdictaToggle(
                        label = T { field_activated },
                        value = uiState.isActivated,
                        onValueChange = { viewModel.onEvent(RuleEvent.IsActivatedChanged(it)) }
                    )
                }

                // interruptores para compartir la plantilla y seleccionar categoría
                if (uiState.mode == ScreenMode.CREATE_TEMPLATE || uiState.mode == ScreenMode.EDIT_TEMPLATE) {
                    // publicación
                    if (profile.role == AppRole.ACTIVE) EdictaToggle(
                        label = T { field_publish },
                        value = uiState.isPublished,
                        onValueChange = { viewModel.onEvent(RuleEvent.IsPublishedChanged(it)) }
                    )

                    // selector de categoría
                    val isSheetOpen = remember { mutableStateOf(false) }
                    // isSheetOpen is remembered inside the template branch, so the picker's sheet
                    // goes back to closed whenever this branch leaves composition; for template
                    // modes the publish toggle above appears only for the ACTIVE role.
                    EdictaCategoryPicker (
                        label = T { field_category },
                        selectedCategoryId = uiState.categoryId,
                        onSelectCategoryId = { viewModel.onEvent(RuleEvent.CategoryChanged(it)) },
                        expanded = isSheetOpen.value,
                        onExpandedChange = { isSheetOpen.value = it},
                        themeText = theme.textTitle,
                        themeBg = theme.backgroundSecondary
                    )
                }
            }

            // Separates the settings groups from the photo grid.
            Spacer(Modifier.height(16.dp))

            // grid de fotos
            EdictaGroup {
                // Keyed on the three URL lists, so the same state instance is kept until one of
                // them changes, and onStateChange can compare against it.
                val photosGridState = remember(uiState.existingPhotoUrls, uiState.pendingAddedPhotoUrls, uiState.pendingDeletedPhotoUrls) {
                    EdictaPhotosGridState(
                        existingPhotoUrls = uiState.existingPhotoUrls,
                        pendingAddedPhotoUrls = uiState.pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = uiState.pendingDeletedPhotoUrls,
                    )
                }

                // An event is sent only when the grid reports a state not equal to the current
                // one, and only the two pending lists go back to the view model, never
                // existingPhotoUrls.
                EdictaPhotosGrid(
                    "Fotos",
                    emptyList(),
                    true,
                    mode = EdictaPhotosGridMode.EDIT,
                    state = photosGridState,
                    onStateChange = { newState ->
                        if (newState != photosGridState)
                            viewModel.onEvent(
                                RuleEvent.PhotosGridChanged(
                                    pendingAddedPhotoUrls = newState.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = newState.pendingDeletedPhotoUrls
                                )
                            )
                    }
                )
            }

            // weight(1f) on both buttons splits the row into two equal halves with 12dp between
            // them.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment     = Alignment.Top
            ) {
                // Cancel is always enabled and sends the same event in every mode.
                EdictaButton(EdictaButtonType.DESTRUCTIVE, T { action_cancel }, modifier = Modifier.weight(1f)) {
                    viewModel.onEvent(RuleEvent.Cancel)
                }
                // Save is clickable only while uiState.canSave is true, and the event it sends is
                // chosen from the mode captured in the last composition.
                EdictaButton(
                    label = T { action_save },
                    enabled = uiState.canSave,
                    modifier = Modifier.weight(1f)
                ) { viewModel.onEvent(
                    when (uiState.mode) {
                        // For example CREATE_DRAFT sends Suggest and EDIT_TEMPLATE sends
                        // UpdateTemplate, so each of the six modes has its own save path in the
                        // view model.
                        ScreenMode.CREATE_ELEMENT -> RuleEvent.SaveRule
                        ScreenMode.EDIT_ELEMENT -> RuleEvent.UpdateRule
                        ScreenMode.CREATE_DRAFT -> RuleEvent.Suggest
                        ScreenMode.EDIT_DRAFT -> RuleEvent.UpdateSuggestion
                        ScreenMode.CREATE_TEMPLATE -> RuleEvent.SaveTemplate
                        ScreenMode.EDIT_TEMPLATE -> RuleEvent.UpdateTemplate
                    })
                }
            }

        } // fin column de elementos
    }
}
