package com.ixdeno.edictagui.screen.punishmentProof

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import java.util.UUID

data class PunishmentProofScreenNav(
    val taskId: UUID
) : Screen {
    @Composable
    override fun Content() {
        // Constructed directly, not remembered, so each recomposition of Content creates a new
        // view model.
        val viewModel = PunishmentProofViewModel(taskId)
        PunishmentProofScreen(
            viewModel = viewModel
        )
    }
}
