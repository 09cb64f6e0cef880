/*
 * Wraps HomeScreen as a singleton Voyager Screen that navigators can show.
 */
package com.ixdeno.edictagui.screen.home

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

object HomeScreenNav : Screen    {
    @Composable
    override fun Content() {
        HomeScreen()
    }
}
