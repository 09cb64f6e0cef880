/*
 * Voyager screen that shows TaskProofScreen for one task id.
 */
package com.ixdeno.edictagui.screen.taskProof

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import java.util.UUID

data class TaskProofScreenNav(
    val taskId: UUID
) : Screen {

    @Composable
    override fun Content() {
        // remember(taskId) keeps one view model across recompositions and makes a new one only
        // when taskId changes.
        TaskProofScreen(
            viewModel = remember(taskId) { TaskProofViewModel(taskId) },
        )
    }
}
