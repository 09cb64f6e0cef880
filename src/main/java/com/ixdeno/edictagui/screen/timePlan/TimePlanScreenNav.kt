/*
 * Voyager screen that carries the initial time plan settings; its Content builds a
 * TimePlanViewModel from them and passes it to TimePlanScreen.
 */
package com.ixdeno.edictagui.screen.timePlan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode

data class TimePlanScreenNav(
    val showDays: Boolean,
    val schedule: Schedule,
    val repetition: Repetition,
    val visibilityUntilStartMode: VisibilityUntilStartMode,
) : Screen {

    @Composable
    override fun Content() {
        // ViewModel erstellen
        val viewModel = remember {
            TimePlanViewModel(
                showDays = showDays,
                schedule = schedule,
                repetition = repetition,
                visibilityUntilStartMode = visibilityUntilStartMode,
            )
        }

        // UI aufrufen
        TimePlanScreen(viewModel)
    }

}
