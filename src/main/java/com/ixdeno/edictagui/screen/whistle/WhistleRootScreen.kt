/*
 * Wraps the whistle composable as a Voyager screen so a navigator can host it.
 */
package com.ixdeno.edictagui.screen.whistle

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen

internal object WhistleRootScreen : Screen {
    @Composable
    override fun Content() {
        WhistleScreen()
    }
}
