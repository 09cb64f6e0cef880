/*
 * Renders a labelled three-column photo grid that can show photos full-screen, report a tapped
 * photo, or let the user add and remove photos, depending on the mode. Data comes either straight
 * from photoUrls with per-action callbacks, or from an EdictaPhotosGridState that the grid never
 * mutates itself. In state mode each add or delete builds a copied state and hands it to
 * onStateChange through emitState, so the caller must pass the new state back on the next
 * composition. Adding goes through a small chooser dialog whose buttons use the caller's gallery
 * or camera callbacks when given, otherwise falling back to the platform picker wrapped by
 * rememberPhotoGridPickerCallbacks.
 */
package com.ixdeno.edictagui.dataComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import coil3.compose.AsyncImage

import com.ixdeno.edictacore.media.PlatformMediaPicker
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Builds the gallery and camera launchers used when the grid is given no add callbacks of its own.
 * Picker results pass a null check and then a trim-and-blank filter before onPicked sees them, so
 * "  a.jpg " arrives as "a.jpg", and "   " or null is dropped.
 */
@Composable
fun rememberPhotoGridPickerCallbacks(
    onPicked: (String) -> Unit
): PhotoGridPickerCallbacks {

    // Keyed on onPicked so the filter forwards to the callback of the current composition rather
    // than one captured earlier.
    val safeOnPicked = remember(onPicked) {
        { value: String ->
            val trimmed = value.trim()
            if (trimmed.isNotBlank()) onPicked(trimmed)
        }
    }

    // The picker can report null; ?.let skips those results so safeOnPicked only receives actual
    // strings.
    val picker = PlatformMediaPicker.remember(onPicked = { it?.let(safeOnPicked) })

    // Keyed on picker so the returned launchers are rebuilt whenever a different picker instance
    // is returned.
    return remember(picker) {
        PhotoGridPickerCallbacks(
            openGallery = { picker.launchGallery() },
            openCamera = { picker.launchCamera() }
        )
    }
}

/**
 * Chooses its data source on every composition: when both state and onStateChange are non-null the
 * grid derives what it shows from the state, otherwise it shows photoUrls and forwards actions to
 * onPhotoSelected and onDeleteClick. The mode decides which interactions exist; a null mode shows
 * photos with no add cell, no delete buttons and no tap action.
 */
@Composable
fun EdictaPhotosGrid(
    label: String,
    photoUrls: List<String>,
    showPhotos: Boolean,
    onAddFromGalleryClick: (() -> Unit)? = null,
    onAddFromCameraClick: (() -> Unit)? = null,
    onDeleteClick: ((String) -> Unit)? = null,
    mode: EdictaPhotosGridMode? = EdictaPhotosGridMode.EDIT,
    onPhotoSelected: ((String) -> Unit)? = null,

    state: EdictaPhotosGridState? = null,
    onStateChange: ((EdictaPhotosGridState) -> Unit)? = null
) {
    println("######EdictaPhotosGrid: mode=$mode showPhotos=$showPhotos deleteCb=${onDeleteClick != null}")

    val theme = ThemeManager.getCurrentTheme()
    // URL shown in the full-screen viewer; null means the viewer is closed. Only VIEW-mode taps
    // set it.
    val selectedPhotoUrl = remember { mutableStateOf<String?>(null) }
    // Whether the add-photo chooser is visible; the add cell opens it, and every button in it as
    // well as dismissal closes it.
    val isEditDialogOpen = remember { mutableStateOf(false) }
    // Both parts are required; a state without onStateChange, or the reverse, falls back to the
    // photoUrls path, which is why the later state!! uses only run when hasState is true.
    val hasState = (state != null) && (onStateChange != null)
    // In state mode a picked URL is appended to pendingAddedPhotoUrls unless already present, so
    // picking the same image twice adds it once. Without state it goes to onPhotoSelected instead,
    // even in EDIT mode.
    val pickerCallbacks = rememberPhotoGridPickerCallbacks(
        onPicked = { url ->
            if (!hasState) {
                onPhotoSelected?.invoke(url)
                return@rememberPhotoGridPickerCallbacks
            }

            val safeUrl = url.trim()
            if (safeUrl.isBlank()) return@rememberPhotoGridPickerCallbacks

            val currentState = state!!
            val newAdded = if (currentState.pendingAddedPhotoUrls.contains(safeUrl)) {
                // Reusing the list when the URL is already pending keeps it free of duplicates; a
                // new state is still emitted either way.
                currentState.pendingAddedPhotoUrls
            } else {
                currentState.pendingAddedPhotoUrls + safeUrl
            }

            emitState(
                onStateChange = onStateChange,
                newState = currentState.copy(pendingAddedPhotoUrls = newAdded)
            )
        }
    )

    // The viewer stays composed only while a URL is selected; dismissing, tapping the image or
    // pressing the close button all clear it.
    if (selectedPhotoUrl.value != null) {
        Dialog(
            onDismissRequest = { selectedPhotoUrl.value = null },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            val currentUrl = selectedPhotoUrl.value
            // Keyed on the URL so each newly opened photo starts unzoomed and untranslated.
            val scale = remember(currentUrl) { mutableStateOf(1f) }
            val offset = remember(currentUrl) { mutableStateOf(Offset.Zero) }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(theme.backgroundPrimary),
                contentAlignment = Alignment.TopStart
            ) {
                AsyncImage(
                    model = currentUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(currentUrl) {
                            // Each gesture multiplies its zoom into the current scale and clamps
                            // it to 1..5: at scale 4 a pinch with zoom 1.5 gives 6, stored as 5.
                            // Pan only accumulates while zoomed in.
                            detectTransformGestures { _, pan, zoom, _ ->
                                val newScale = (scale.value * zoom).coerceIn(1f, 5f)
                                // Returning to 1x also discards the accumulated pan, so the photo
                                // snaps back to its untranslated position instead of staying
                                // shifted.
                                if (newScale == 1f) {
                                    scale.value = 1f
                                    offset.value = Offset.Zero
                                } else {
                                    scale.value = newScale
                                    offset.value = offset.value + pan
                                }
                            }
                        }
                        .graphicsLayer {
                            // Applied as a drawing transform, so zooming and panning leave the
                            // image's layout size at the full dialog.
                            scaleX = scale.value
                            scaleY = scale.value
                            translationX = offset.value.x
                            translationY = offset.value.y
                        }
                        .clickable { selectedPhotoUrl.value = null },
                    contentScale = ContentScale.Fit
                )

                // Declared after the image so it draws on top and stays reachable while the photo
                // is zoomed.
                IconButton(
                    onClick = { selectedPhotoUrl.value = null },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = null,
                        tint = theme.textPrimary
                    )
                }
            }
        }
    }

    // The mode check keeps the chooser hidden outside EDIT even if the flag was left set.
    if (isEditDialogOpen.value && (mode == EdictaPhotosGridMode.EDIT)) {
        Dialog(
            onDismissRequest = { isEditDialogOpen.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // Full-screen translucent black scrim behind a card that takes 90% of the width.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.65f)),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(0.90f)
                        .clip(RoundedCornerShape(18.dp))
                        .background(theme.backgroundPrimary)
                        .border(1.dp, theme.cardBorder, RoundedCornerShape(18.dp))
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = label,
                        modifier = Modifier.fillMaxWidth(),
                        color = theme.textPrimary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium
                    )

                    // Each choice closes the dialog first, then calls the caller's callback; the
                    // picker fallback runs only when that callback is null, since invoke returns
                    // Unit rather than null.
                    EdictaButton(
                        label = "Aus Galerie wählen",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            isEditDialogOpen.value = false
                            onAddFromGalleryClick?.invoke() ?: run {
                                // Picked images come back through the onPicked lambda passed to
                                // rememberPhotoGridPickerCallbacks above.
                                pickerCallbacks.openGallery()
                            }
                        }
                    )

                    EdictaButton(
                        label = "Mit Kamera aufnehmen",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            isEditDialogOpen.value = false
                            onAddFromCameraClick?.invoke() ?: run {
                                pickerCallbacks.openCamera()
                            }
                        }
                    )

                    // Cancelling only closes the dialog; no callback runs and no state is emitted.
                    EdictaButton(
                        label = "Abbrechen",
                        type = EdictaButtonType.DESTRUCTIVE,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { isEditDialogOpen.value = false }
                    )
                }
            }
        }
    }

    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
        color = theme.fieldTitle,
        textAlign = TextAlign.Start,
        style = MaterialTheme.typography.bodyMedium
    )

    Spacer(modifier = Modifier.height(8.dp))

    // In state mode the shown list is the existing photos minus those marked for deletion,
    // followed by pending additions: existing [a, b, c], deleted [b], added [d] gives [a, c, d].
    // Marked photos just vanish from view until the caller acts on the state.
    val trueModel: List<String> =
        if (!hasState) {
            photoUrls
        } else {
            val s = state!!
            val kept = s.existingPhotoUrls.filter { it !in s.pendingDeletedPhotoUrls }
            (kept + s.pendingAddedPhotoUrls)
        }

    // EDIT mode appends a sentinel that renders as the add cell, so it is the last cell.
    val cells = if (mode == EdictaPhotosGridMode.EDIT) trueModel + listOf("__ADD__") else trueModel

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Lays cells out three per row; 4 photos in EDIT mode give 5 cells, split into rows [p1,
        // p2, p3] and [p4, add].
        for (rowItems in cells.chunked(3)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Short rows are padded with placeholders so every row has three equal-weight
                // cells; [p4, add] becomes [p4, add, empty] and its cells keep the width of cells
                // in full rows.
                val padded = (rowItems + List(3) { "__EMPTY__" }).take(3)

                for (cellUrl in padded) {
                    val isAddCell = (cellUrl == "__ADD__")

                    // Placeholders take up space but draw nothing and ignore taps.
                    if (cellUrl == "__EMPTY__") {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                        )
                        continue
                    }

                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .background(theme.cardBackground.copy(alpha = 0.10f))
                            .border(1.dp, theme.cardBorder, RoundedCornerShape(14.dp))
                            .clickable {
                                // The add cell opens the chooser; its mode check repeats the one
                                // used when the add cell was appended.
                                if (isAddCell) {
                                    if (mode != EdictaPhotosGridMode.EDIT) return@clickable
                                    isEditDialogOpen.value = true
                                    return@clickable
                                }

                                // In EDIT mode tapping a photo does nothing; only its delete
                                // button acts there.
                                if (mode == EdictaPhotosGridMode.SELECT) {
                                    onPhotoSelected?.invoke(cellUrl)
                                } else if (mode == EdictaPhotosGridMode.VIEW) {
                                    selectedPhotoUrl.value = cellUrl
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        if (isAddCell) {
                            Icon(
                                imageVector = Icons.Outlined.Add,
                                contentDescription = null,
                                tint = theme.textSecondary
                            )
                        } else {
                            // With showPhotos false photo cells stay as empty bordered tiles, and
                            // no delete button appears since it sits inside this branch.
                            if (showPhotos) {
                                AsyncImage(
                                    model = cellUrl,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )

                                // Delete button in the top-end corner, shown only in EDIT mode.
                                if (mode == EdictaPhotosGridMode.EDIT) {
                                    IconButton(
                                        onClick = {
                                            if (!hasState) {
                                                // Without state the grid only reports the URL;
                                                // removing it from photoUrls is left to the caller.
                                                onDeleteClick?.invoke(cellUrl)
                                                return@IconButton
                                            }

                                            val s = state!!
                                            val injected = cellUrl.trim()
                                            if (injected.isBlank()) return@IconButton

                                            if (s.pendingAddedPhotoUrls.contains(injected)) {
                                                // Deleting a photo that is only pending addition
                                                // drops it from pendingAddedPhotoUrls and does not
                                                // add it to the deletion list.
                                                val newAdded = s.pendingAddedPhotoUrls.filter { it != injected }
                                                emitState(
                                                    onStateChange = onStateChange,
                                                    newState = s.copy(pendingAddedPhotoUrls = newAdded)
                                                )
                                                return@IconButton
                                            }

                                            if (injected !in s.pendingDeletedPhotoUrls) {
                                                // Otherwise the URL is marked for deletion, and
                                                // nothing is emitted when it is already listed
                                                // there.
                                                emitState(
                                                    onStateChange = onStateChange,
                                                    newState = s.copy(
                                                        pendingDeletedPhotoUrls = s.pendingDeletedPhotoUrls + injected
                                                    )
                                                )
                                            }
                                        },
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(6.dp)
                                    ) {
                                        Box(
                                            modifier = Modifier
                                                .clip(CircleShape)
                                                .background(theme.buttonPrimaryBackground)
                                                .padding(6.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Icon(
                                                imageVector = Icons.Outlined.Close,
                                                contentDescription = null,
                                                tint = theme.buttonPrimaryText
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Forwards a new state to the caller and does nothing when the callback is null. The grid keeps no
 * copy, so its display changes only when the caller passes the new state back in.
 */
private fun emitState(
    onStateChange: ((EdictaPhotosGridState) -> Unit)?,
    newState: EdictaPhotosGridState
) {
    val cb = onStateChange ?: return
    cb(newState)
}
