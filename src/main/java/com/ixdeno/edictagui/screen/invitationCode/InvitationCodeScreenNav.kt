package com.ixdeno.edictagui.screen.invitationCode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen

object InvitationCodeScreenNav : Screen {

    @Composable
    override fun Content() {

        // remember keeps one view model across recompositions, so the result bus is collected only
        // once; its scope ends when the screen leaves composition, so no former model still collects.
        val model = remember { InvitationCodeViewModel() }
        DisposableEffect(model) { onDispose { model.close() } }
        InvitationCodeScreen(model)
    }
}
