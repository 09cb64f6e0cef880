/*
 * Wraps TasksScreen as a singleton Voyager Screen whose content only calls it.
 */
package com.ixdeno.edictagui.screen.tasks

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

object TasksRootScreen : Screen {
    @Composable
    override fun Content() {
        TasksScreen()
    }
}
