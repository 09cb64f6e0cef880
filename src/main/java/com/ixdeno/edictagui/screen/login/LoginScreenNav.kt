package com.ixdeno.edictagui.screen.login

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

object LoginScreenNav : Screen {
    @Composable
    override fun Content() {
        // Each call of Content creates a new LoginViewModel, starting from an empty LoginUiState.
        LoginScreen(LoginViewModel())
    }
}
