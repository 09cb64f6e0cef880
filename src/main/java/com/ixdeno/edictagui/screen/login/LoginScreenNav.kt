package com.ixdeno.edictagui.screen.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen

object LoginScreenNav : Screen {
    @Composable
    override fun Content() {
        // One LoginViewModel is kept across recompositions, starting from an empty LoginUiState.
        LoginScreen(remember { LoginViewModel() })
    }
}
