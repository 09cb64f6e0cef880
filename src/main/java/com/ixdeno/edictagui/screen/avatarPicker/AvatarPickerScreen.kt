/*
 * Renders a scrolling page that shows the photo URLs from the view model's UI state as a grid,
 * with a cancel button below it. State is collected from the view model's uiState, so the grid and
 * the empty-list notice recompose on each new value. Both user actions go back through
 * viewModel.onEvent. Tapping a photo sends AvatarSelected with its URL, and the button sends
 * Cancel. What happens after either event is left to the view model.
 */
package com.ixdeno.edictagui.screen.avatarPicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.ixdeno.edictagui.component.EdictaText
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGrid
import com.ixdeno.edictagui.dataComponents.EdictaPhotosGridMode
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun AvatarPickerScreen(viewModel: AvatarPickerViewModel){
    val theme = ThemeManager.getCurrentTheme()
    // Each new uiState value recomposes the body below with the latest photoUrls.
    val state by viewModel.uiState.collectAsState()
    val scrollState = rememberScrollState()

    // The whole page scrolls vertically, so a long photo grid can extend past the screen height.
    Column(
        Modifier
            .fillMaxSize()
            .background(theme.backgroundPrimary)
            .verticalScroll(scrollState)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The inner column adds 16dp side margins, while the outer one keeps the background at
        // full width.
        Column(
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(Modifier.height(80.dp))

            EdictaPageTitle(T { page_avatar_select })

            Spacer(Modifier.height(12.dp))

            // With an empty list, a notice appears above the grid, and the grid is still composed
            // with the empty list.
            if(state.photoUrls.isEmpty()) {
                EdictaText(
                    T { info_missing_photos },
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp)
                )
            }

            // The first argument is passed as an empty string. Each URL the grid reports through
            // onPhotoSelected is forwarded unchanged as an AvatarSelected event.
            EdictaPhotosGrid(
                "",
                showPhotos = true,
                mode = EdictaPhotosGridMode.SELECT,
                photoUrls = state.photoUrls,
                onPhotoSelected = { url ->
                    viewModel.onEvent(AvatarPickerEvent.AvatarSelected(url))
                }
            )

            Spacer(Modifier.height(16.dp))

            // This button only emits Cancel, so leaving the screen depends on how the view model
            // handles it.
            EdictaButton(
                type = EdictaButtonType.DESTRUCTIVE,
                label = T { action_cancel },
                onClick = { viewModel.onEvent(AvatarPickerEvent.Cancel) }
            )
        }
    }
}
