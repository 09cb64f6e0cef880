/*
 * Renders the form for creating or editing a task, a draft or a template, driven by the mode in
 * the view model's UI state. Each field shows a value read from the collected state and sends
 * every edit back as a TaskEvent through viewModel.onEvent, so the screen keeps no copy of the
 * form data. The only local state is the scroll position and whether the category picker is open.
 * Some sections depend on other values: the code toggle needs the photo toggle, the repetition
 * plan needs a start time, and the publish and category controls appear only in template modes.
 * The save button sends a different event for each mode.
 */
package com.ixdeno.edictagui.screen.task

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
import androidx.compose.runtime.setValue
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

import kotlin.collections.emptyList

/**
 * Stateless apart from Compose-remembered UI details; everything shown comes from
 * viewModel.uiState and everything changed goes back through viewModel.onEvent.
 */
@Composable
fun TaskScreen(viewModel: TaskViewModel) {

    // Collecting the flow as state makes every new uiState value recompose this screen, which is
    // how the view model's changes to the fields reach the form.
    val state by viewModel.uiState.collectAsState()

    // Read on each recomposition, so the background and the category picker colours follow
    // whatever theme ThemeManager returns at that moment.
    val currentTheme = ThemeManager.getCurrentTheme() // Obtenemos el tema actual

    // Remembered so the scroll position survives recomposition caused by each keystroke.
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(currentTheme.backgroundPrimary)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Inner column adds 16dp side padding while the outer column keeps the background across
        // the full width.
        Column (
            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(Modifier.height(80.dp))

            // The when has no else branch, so adding an entry to ScreenMode stops this from
            // compiling until a title is chosen for it; for example EDIT_DRAFT gives the
            // draft-edit title.
            val textHeader = when (state.mode) {
                ScreenMode.CREATE_ELEMENT -> T { page_task_create }
                ScreenMode.EDIT_ELEMENT -> T { page_task_edit }
                ScreenMode.CREATE_DRAFT -> T { page_task_draft_create }
                ScreenMode.EDIT_DRAFT -> T { page_task_draft_edit }
                ScreenMode.CREATE_TEMPLATE -> T { page_task_template_create }
                ScreenMode.EDIT_TEMPLATE -> T { page_task_template_edit }
            }

            EdictaPageTitle(label = textHeader)

            // FORMULARIO

            EdictaGroup {
                // Título
                EdictaTextField(
                    label = T { field_title },
                    value = state.subject,
                    onValueChange = { viewModel.onEvent(TaskEvent.SubjectChanged(it)) }
                )

                Spacer(Modifier.height(16.dp))

                // Descripción
                EdictaTextField(
                    label = T { field_description },
                    value = state.body,
                    onValueChange = { viewModel.onEvent(TaskEvent.BodyChanged(it)) },
                    multiLine = true
                )
            }

            Spacer(Modifier.height(16.dp))

            EdictaGroup() {

                // Duración máxima
                EdictaDurationField(
                    label = T { field_duration_limit_execution_proof },
                    value = state.maxDuration,
                    onValueChange = { viewModel.onEvent(TaskEvent.MaxDurationChanged(it)) }
                )

                Spacer(Modifier.height(8.dp))

                // Iniciar al verla
                EdictaToggle(
                    label = T { field_start_after_seen },
                    value = state.startAfterSeen,
                    onValueChange = { viewModel.onEvent(TaskEvent.StartAfterSeenChanged(it)) }
                )

                Spacer(Modifier.height(8.dp))

                // Requiere foto de inicio
                EdictaToggle(
                    label = T { field_requires_photo },
                    value = state.requiresPhoto,
                    onValueChange = { viewModel.onEvent(TaskEvent.RequiresPhotoChanged(it)) }
                )

                // Exige solución
                if (state.requiresPhoto) {
                    // Shown only while requiresPhoto is true; hiding this toggle does not by
                    // itself send any event, so whatever requiresCode holds is left to the view
                    // model.
                    EdictaToggle(
                        label = T { field_requires_code },
                        value = state.requiresCode,
                        onValueChange = { viewModel.onEvent(TaskEvent.RequiresCodeChanged(it)) }
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Any repeatType other than exactly "none" leaves only the time of day to pick. The match
            // is case-sensitive.
            EdictaSchedulePlan(

                startAtValue = state.startAt,
                onStartAtChange = { viewModel.onEvent(TaskEvent.StartAtChanged(it)) },

                startEndValue = state.startEnd,
                onStartEndChange = { viewModel.onEvent(TaskEvent.StartEndChanged(it)) },

                repetitions = state.repetitions,
                onRepetitionsChange = { viewModel.onEvent(TaskEvent.RepetitionsChanged(it)) },

                startRandom = state.startRandom,
                onStartRandomChange = { viewModel.onEvent(TaskEvent.StartRandomChanged(it)) },

                visibility = state.visibilityUntilStart,
                onVisibilityChange = { viewModel.onEvent(TaskEvent.VisibilityUntilStartChanged(it)) },

                showDays = state.repeatType == "none" // <- si hay repetición no permito posponer inicio

            )

            // The repetition plan only appears once a start time exists; with startAt null none of
            // its repeat, interval, week-day or month-day controls can be reached.
            if (state.startAt != null) {

                Spacer(Modifier.height(16.dp))

                EdictaRepetitionPlan(
                    repeatType = state.repeatType,
                    onRepeatTypeChange = { viewModel.onEvent(TaskEvent.RepeatTypeChanged(it)) },

                    interval = state.interval,
                    onIntervalChange = { viewModel.onEvent(TaskEvent.IntervalChanged(it)) },

                    weekDays = state.weekDays,
                    onWeekDaysChange = { viewModel.onEvent(TaskEvent.WeekDaysChanged(it)) },

                    monthDay = state.monthDay,
                    onMonthDayChange = { viewModel.onEvent(TaskEvent.MonthDayChanged(it)) }
                )
            }

            Spacer(Modifier.height(16.dp))

            // Publish and category controls belong only to the two template modes; in the other
            // four modes this whole group and its trailing spacer are skipped.
            if (state.mode == ScreenMode.CREATE_TEMPLATE || state.mode == ScreenMode.EDIT_TEMPLATE ) {

                EdictaGroup() {

                    // Read during composition each time this group recomposes, so the publish
                    // toggle follows the stored profile's current role.
                    val profile = AppStore.requireProfile()

                    // Only the ACTIVE role sees the publish toggle; for other roles isPublished is
                    // still in the state but cannot be changed here.
                    if (profile.role == AppRole.ACTIVE) {
                        EdictaToggle(
                            label = T { field_publish },
                            value = state.isPublished,
                            onValueChange = { viewModel.onEvent(TaskEvent.IsPublishedChanged(it)) }
                        )
                    }

                    // Whether the category picker is open
                    var expanded by remember { mutableStateOf(false) }

                    // The open flag is passed in and updated locally, while the chosen id goes to
                    // the view model; because the flag is remembered inside the template group, it
                    // resets to closed if that group leaves composition.
                    EdictaCategoryPicker(
                        label = T { field_category },
                        selectedCategoryId = state.categoryId,
                        onSelectCategoryId = { viewModel.onEvent(TaskEvent.CategoryChanged(it)) },
                        expanded = expanded,
                        onExpandedChange = { expanded = it },
                        themeText = currentTheme.textTitle,
                        themeBg = currentTheme.backgroundSecondary
                    )
                }

                Spacer(Modifier.height(16.dp))
            }

            // FOTOS DE REFERENCIA
            EdictaGroup() {

                // Keyed on the three URL lists, so a new grid state is built only when one of them
                // changes (by equality), not on every recomposition from unrelated edits such as
                // typing a title.
                val photosState = remember(
                    state.existingPhotoUrls,
                    state.pendingAddedPhotoUrls,
                    state.pendingDeletedPhotoUrls
                ) {
                    // Existing URLs come from the saved item; the pending lists hold additions and
                    // deletions not yet committed, and the grid works from all three.
                    EdictaPhotosGridState(
                        existingPhotoUrls = state.existingPhotoUrls,
                        pendingAddedPhotoUrls = state.pendingAddedPhotoUrls,
                        pendingDeletedPhotoUrls = state.pendingDeletedPhotoUrls
                    )
                }

                // photoUrls is left empty because in EDIT mode the grid is fed through photosState
                // instead.
                EdictaPhotosGrid(
                    label = "Fotos",
                    photoUrls = emptyList(),
                    showPhotos = true,
                    mode = EdictaPhotosGridMode.EDIT,
                    state = photosState,
                    onStateChange = { newState ->
                        if (newState != photosState) {
                            // Only the pending lists are sent back; the existing URLs are never
                            // changed from this screen. The inequality check above drops callbacks
                            // that report the same state the grid was given, so no redundant event
                            // is sent.
                            viewModel.onEvent(
                                TaskEvent.PhotosGridChanged(
                                    pendingAddedPhotoUrls = newState.pendingAddedPhotoUrls,
                                    pendingDeletedPhotoUrls = newState.pendingDeletedPhotoUrls
                                )
                            )
                        }
                    }
                )
            }

            // BOTONERA
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {

                // Both buttons use weight 1f, so they split the row equally after the 12dp gap.
                EdictaButton(
                    modifier = Modifier.weight(1f),
                    type = EdictaButtonType.DESTRUCTIVE,
                    label = T { action_cancel },
                    onClick = { viewModel.onEvent(TaskEvent.Cancel) }
                )

                // Disabled whenever state.canSave is false, so the save events below are only sent
                // when the view model allows it.
                EdictaButton(
                    modifier = Modifier.weight(1f),
                    label = T { action_save },
                    enabled = state.canSave,
                    onClick = {
                        when (state.mode) {
                            // Each mode maps to exactly one save event: creating an element saves,
                            // editing updates, draft modes suggest or update the suggestion, and
                            // template modes save or update the template.
                            ScreenMode.CREATE_ELEMENT -> viewModel.onEvent(TaskEvent.SaveTask)
                            ScreenMode.EDIT_ELEMENT -> viewModel.onEvent(TaskEvent.UpdateTask)
                            ScreenMode.CREATE_DRAFT -> viewModel.onEvent(TaskEvent.Suggest)
                            ScreenMode.EDIT_DRAFT -> viewModel.onEvent(TaskEvent.UpdateSuggestion)
                            ScreenMode.CREATE_TEMPLATE -> viewModel.onEvent(TaskEvent.SaveTemplate)
                            ScreenMode.EDIT_TEMPLATE -> viewModel.onEvent(TaskEvent.UpdateTemplate)
                        }
                    },
                )
            }
        }
    }
}
