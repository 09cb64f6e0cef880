/*
 * Renders the profile create/edit form from the view model's state and sends every user
 * interaction back as a ProfileEvent through viewModel.onEvent. Data flows one way: uiState is
 * collected as Compose state, so each new state recomposes the form. One-off effects are collected
 * separately and handed to ProfileEffectCollector along with the platform media picker, whose
 * result returns to the view model as a PhotoPicked event. uiState.modus switches the layout
 * between create and edit: it picks the title, decides whether the handle is editable and whether
 * the role choice is shown.
 */
package com.ixdeno.edictagui.screen.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictacore.media.PlatformMediaPicker
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaDatePicker
import com.ixdeno.edictagui.component.EdictaFloatingButton
import com.ixdeno.edictagui.component.EdictaGroup
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaRadioOption
import com.ixdeno.edictagui.component.EdictaReadOnlyField
import com.ixdeno.edictagui.component.EdictaText
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.component.EdictaToggle
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGrid
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun ProfileScreen(viewModel: ProfileViewModel) {
    val theme = ThemeManager.getCurrentTheme()

    // Delegated read of the state flow, so any field change in uiState recomposes this screen with
    // the new values.
    val uiState by viewModel.uiState.collectAsState()
    val scrollState = rememberScrollState()

    // The picker callback forwards only non-null uris; a null result sends no event, so the state
    // stays unchanged.
    val mediaPicker = PlatformMediaPicker.remember { uri ->
        uri?.let { viewModel.onEvent(ProfileEvent.PhotoPicked(it)) }
    }

    // Keyed on the view model, so effect collection starts once per view model and restarts only
    // if a different instance is passed in; it stops when the screen leaves composition.
    LaunchedEffect(viewModel) {
        // The collector is built with the picker created above, which is how effect handling gets
        // access to that picker instance.
        viewModel.effects.collect(ProfileEffectCollector(mediaPicker))
    }

    // Modifier order matters: the background sits outside the scroll so it fills the viewport, and
    // the navigation bar padding sits inside the scroll so the last buttons can be scrolled clear
    // of the bar.
    Column(
        modifier = Modifier.fillMaxSize().background(theme.backgroundPrimary).verticalScroll(scrollState).navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(80.dp))

            EdictaPageTitle(
                label = T {
                    // CREATE_ELEMENT shows the create title; every other mode falls through to the
                    // edit title.
                    if (uiState.modus == ScreenMode.CREATE_ELEMENT) page_profile_create else page_profile_edit
                },
            )

            EdictaGroup {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val avatarSize = 120.dp
                    Box {
                        // Background and border are drawn as circles, and the clip that follows
                        // keeps the loaded image inside the same circle.
                        AsyncImage(
                            model = uiState.avatarModelUrl(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(avatarSize)
                                .background(theme.cardBackground.copy(alpha = 0.1f), CircleShape)
                                .border(1.dp, theme.cardBorder, CircleShape)
                                .clip(CircleShape),
                        )

                        // The avatar can only be changed once there are photos to choose from
                        if (uiState.photoUrls.isNotEmpty()) {
                            // Aligned to the bottom-end corner of the Box, so the edit button
                            // overlaps the avatar instead of sitting beside it.
                            EdictaFloatingButton(
                                Icons.Outlined.Edit,
                                "Change avatar",
                                { viewModel.onEvent(ProfileEvent.ChangeAvatarClicked) },
                                modifier = Modifier.align(Alignment.BottomEnd),
                            )
                        }
                    }

                    Spacer(Modifier.width(12.dp))

                    // Weight 1 gives this column all width left after the 120dp avatar and the
                    // 12dp spacer.
                    Column(modifier = Modifier.weight(1f)) {
                        EdictaTextField(
                            T { field_profile_displayname },
                            uiState.displayName,
                            { viewModel.onEvent(ProfileEvent.DisplayNameChanged(it)) },
                        )

                        Spacer(Modifier.height(16.dp))

                        // The handle is only editable while the profile is being created
                        if (uiState.modus == ScreenMode.CREATE_ELEMENT) {
                            EdictaTextField(
                                T { field_profile_handle },
                                uiState.handle,
                                { viewModel.onEvent(ProfileEvent.HandleChanged(it)) },
                            )
                        } else {
                            // Outside create mode the handle is shown but cannot be changed, so no
                            // HandleChanged event can be sent.
                            EdictaReadOnlyField(T { field_profile_handle }, uiState.handle)
                        }
                    }
                }

                // Rendered inside the same group as the name fields, and the spacer is added only
                // with the warning so no empty gap appears otherwise.
                if (uiState.showHandleAlreadyExistsWarning) {
                    Spacer(Modifier.height(16.dp))
                    EdictaText(
                        T { handle_exists_error },
                        color = theme.statusError,
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            EdictaGroup {
                EdictaDatePicker(
                    T { field_birthday },
                    uiState.birthday,
                    { date -> viewModel.onEvent(ProfileEvent.BirthdayChanged(date)) },
                )

                Spacer(Modifier.height(16.dp))

                // Each option pairs a localized label with a fixed string; uiState.sex is passed
                // as the current selection and the callback's value goes out in SexChanged.
                EdictaRadioOption(
                    T { field_profile_sex },
                    listOf(
                        T { value_sex_female } to "female",
                        T { value_sex_male } to "male",
                        T { value_sex_diverse } to "diverse",
                    ),
                    uiState.sex,
                    { viewModel.onEvent(ProfileEvent.SexChanged(it)) },
                )

                Spacer(Modifier.height(16.dp))

                // Same label-to-string pattern as the sex choice, with the current value taken
                // from uiState.sexualPreference.
                EdictaRadioOption(
                    T { field_profile_sexualpreference },
                    listOf(
                        T { value_sexualpreference_straight } to "straight",
                        T { value_sexualpreference_gay } to "gay",
                        T { value_sexualpreference_bi } to "bi",
                    ),
                    uiState.sexualPreference,
                    { viewModel.onEvent(ProfileEvent.SexualPreferenceChanged(it)) },
                )

                // Role can only be picked while creating; in edit mode the stored role is kept but
                // not shown.
                if (uiState.modus == ScreenMode.CREATE_ELEMENT) {
                    Spacer(Modifier.height(16.dp))

                    EdictaRadioOption(
                        T { field_profile_role },
                        listOf(
                            T { value_role_active } to "active",
                            T { value_role_passive } to "passive",
                        ),
                        uiState.role,
                        { viewModel.onEvent(ProfileEvent.RoleChanged(it)) },
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            EdictaGroup {
                EdictaToggle(
                    T { field_profile_visible },
                    uiState.visible,
                    { viewModel.onEvent(ProfileEvent.VisibleChanged(it)) },
                )

                // Compared against the literal "active" used by the role options, so the
                // confirmation toggle appears only for that role, including in edit mode where the
                // role itself is hidden.
                if (uiState.role == "active") {
                    EdictaToggle(
                        T { field_terminate_needs_confirmation },
                        uiState.terminateNeedsConfirmation,
                        { viewModel.onEvent(ProfileEvent.TerminateChanged(it)) },
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            EdictaGroup {
                // The grid gets three callbacks: gallery add, camera add, and delete, which
                // receives whichever url or uri string the grid holds for that photo.
                EdictaPhotosGrid(
                    T { field_photos },
                    uiState.photoUrls,
                    true,
                    { viewModel.onEvent(ProfileEvent.AddPhotoFromGallery) },
                    { viewModel.onEvent(ProfileEvent.AddPhotoFromCamera) },
                    { urlOrUri -> viewModel.onEvent(ProfileEvent.DeletePhoto(urlOrUri)) },
                )
            }

            Spacer(Modifier.height(16.dp))

            EdictaGroup {
                // The bio reuses the text field component, with multiLine set so longer text wraps
                // across lines.
                EdictaTextField(
                    T { field_profile_bio },
                    uiState.bio,
                    { viewModel.onEvent(ProfileEvent.BioChanged(it)) },
                    multiLine = true,
                )
            }

            // Both buttons take weight 1, so they split the row width evenly around the 12dp gap.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel only sends the event; what happens after it is decided by the view model.
                EdictaButton(
                    type = EdictaButtonType.DESTRUCTIVE,
                    label = T { action_cancel },
                    modifier = Modifier.weight(1f),
                    onClick = { viewModel.onEvent(ProfileEvent.Cancel) },
                )

                // Enabled state comes straight from uiState.canSave, so the save rules live in the
                // state, not in this screen.
                EdictaButton(
                    label = T { action_save },
                    enabled = uiState.canSave,
                    modifier = Modifier.weight(1f),
                    onClick = { viewModel.onEvent(ProfileEvent.Save) },
                )
            }
        }
    }
}
