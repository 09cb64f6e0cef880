package com.ixdeno.edictagui.screen.register

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen

object RegisterScreenNav : Screen {
    @Composable
    override fun Content() {
        // Content builds a new view model each time it runs, and the form state lives in that
        // instance.
        RegisterScreen(
            viewModel = RegisterViewModel()
        )
    }
}
