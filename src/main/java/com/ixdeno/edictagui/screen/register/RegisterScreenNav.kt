package com.ixdeno.edictagui.screen.register

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

object RegisterScreenNav : Screen {
    @Composable
    override fun Content() {
        // Content keeps one view model across recompositions, and the form state lives in that
        // instance.
        val viewModel = remember { RegisterViewModel() }
        RegisterScreen(
            viewModel = viewModel
        )
    }
}
