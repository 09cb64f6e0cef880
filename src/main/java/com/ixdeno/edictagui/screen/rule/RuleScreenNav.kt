/*
 * Voyager screen that builds a RuleViewModel from its mode and relation id and renders RuleScreen
 * with it.
 */
package com.ixdeno.edictagui.screen.rule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID

data class RuleScreenNav(
    val mode: ScreenMode,
    val relationId: UUID?
) : Screen {
    @Composable
    override fun Content() {
        RuleScreen(
            remember(mode, relationId) {
                RuleViewModel(
                    mode,
                    relationId
                )
            }
        )
    }

}
