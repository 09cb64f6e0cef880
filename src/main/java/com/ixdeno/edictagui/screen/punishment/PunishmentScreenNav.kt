/*
 * Navigation screen that shows PunishmentScreen with a view model built from mode and relationId.
 */
package com.ixdeno.edictagui.screen.punishment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

import com.ixdeno.edictacore.events.ScreenMode

import java.util.UUID

data class PunishmentScreenNav(
    val mode: ScreenMode,
    val relationId: UUID?,
): Screen {
    @Composable
    override fun Content() {
        // Keyed remember reuses the view model across recompositions until mode or relationId
        // changes.
        PunishmentScreen(remember(mode, relationId) { PunishmentViewModel(mode, relationId) })
    }
}
