package com.ixdeno.edictagui.screen.password

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

import com.ixdeno.edictacore.events.PasswordScreenMode

class PasswordScreenNav(
    private val mode: PasswordScreenMode = PasswordScreenMode.CHANGE_PASSWORD
) : Screen {
    @Composable
    override fun Content() {
        // Keyed on mode, so recomposition keeps the same model, while a different mode creates a
        // fresh one. Its scope ends when the screen leaves composition, so no former model still
        // collects.
        val model = remember(mode) {
            PasswordViewModel(mode)
        }
        DisposableEffect(model) { onDispose { model.close() } }
        PasswordScreen(model)
    }
}
