package com.ixdeno.edictagui.screen.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

import com.ixdeno.edictacore.events.ScreenMode

class ProfileScreenNav(
    val profileId: String,
    val mode: ScreenMode,
    val registrationEmail: String? = null,
) : Screen {

    @Composable
    override fun Content() {
        // remember keeps the view model for this screen instance
        val vm = remember(profileId, registrationEmail) {
            ProfileViewModel(profileId, mode, registrationEmail)
        }
        ProfileScreen(viewModel = vm)
    }

}
