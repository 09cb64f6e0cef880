/*
 * Navigation entry that opens the avatar picker for one profile's photos.
 */
package com.ixdeno.edictagui.screen.avatarPicker

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

data class AvatarPickerScreenNav(
    val profileId: String,
    val photoUrls: List<String>
) : Screen {
    @Composable
    override fun Content() {
        // The view model is built unremembered, so each run of Content creates a new one.
        AvatarPickerScreen(AvatarPickerViewModel(profileId, photoUrls))
    }
}
