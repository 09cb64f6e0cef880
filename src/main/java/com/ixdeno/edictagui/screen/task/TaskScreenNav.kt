/*
 * Voyager screen that opens the task screen for a given mode and an optional relation id.
 */
package com.ixdeno.edictagui.screen.task

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID

data class TaskScreenNav(
    val mode: ScreenMode,
    val relationId: UUID?,
) : Screen {

    @Composable
    override fun Content() {
        // The keyed remember keeps one view model across recompositions and builds a new one only
        // when mode or relationId changes.
        TaskScreen(remember(mode, relationId) { TaskViewModel(mode, relationId) })
    }
}
