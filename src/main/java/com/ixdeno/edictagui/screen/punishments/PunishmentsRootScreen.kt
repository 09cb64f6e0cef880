/*
 * Exposes the punishments screen as a Voyager navigation destination whose content renders
 * PunishmentsScreen.
 */
package com.ixdeno.edictagui.screen.punishments

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

internal object PunishmentsRootScreen : Screen {
    @Composable
    override fun Content() {
        PunishmentsScreen()
    }
}
