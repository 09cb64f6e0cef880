package com.ixdeno.edictagui.screen.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictagui.screen.avatarPicker.AvatarPickerScreenNav

class ProfileScreenNav(
    val profileId: String,
    val mode: ScreenMode,
    val registrationEmail: String? = null,
) : Screen {

    /** The model shown last; coming back from the avatar picker builds the next one. */
    private var shownModel: ProfileViewModel? = null

    @Composable
    override fun Content() {
        // remember keeps the view model for this screen instance
        val vm = remember(profileId, registrationEmail) {
            ProfileViewModel(profileId, mode, registrationEmail)
        }
        val navigator = LocalNavigator.currentOrThrow
        // A model's scope ends when the screen leaves composition, so no former model still
        // collects; only under the avatar picker it runs on, as the pick reaches it there, until
        // the next model is shown.
        DisposableEffect(vm) {
            shownModel?.close()
            shownModel = vm
            onDispose { if (navigator.lastItem !is AvatarPickerScreenNav) vm.close() }
        }
        ProfileScreen(viewModel = vm)
    }

}
