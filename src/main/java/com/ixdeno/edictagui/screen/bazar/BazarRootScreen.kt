/*
 * A single Voyager screen whose content only renders the BazarScreen composable.
 */
package com.ixdeno.edictagui.screen.bazar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

object BazarRootScreen : Screen {
    @Composable
    override fun Content() {
        BazarScreen()
    }
}
