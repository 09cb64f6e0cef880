package com.ixdeno.edictagui.screen.relationPicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import java.util.UUID

data class RelationPickerScreenNav(val profileId: UUID) : Screen {
    @Composable
    override fun Content() {
        // Keyed on profileId, so recomposition reuses this view model and a new one is built only
        // when profileId changes. Its scope ends when the screen leaves composition, so no former
        // model still collects.
        val model = remember(profileId) { RelationPickerViewModel(profileId) }
        DisposableEffect(model) { onDispose { model.close() } }
        RelationPickerScreen(model)
    }
}
