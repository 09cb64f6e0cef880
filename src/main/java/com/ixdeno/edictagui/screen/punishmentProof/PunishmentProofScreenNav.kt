package com.ixdeno.edictagui.screen.punishmentProof

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import java.util.UUID

data class PunishmentProofScreenNav(
    val taskId: UUID
) : Screen {
    @Composable
    override fun Content() {
        // Remembered per task, so recompositions of Content keep the same
        // view model.
        val viewModel = remember(taskId) { PunishmentProofViewModel(taskId) }
        PunishmentProofScreen(
            viewModel = viewModel
        )
    }
}
