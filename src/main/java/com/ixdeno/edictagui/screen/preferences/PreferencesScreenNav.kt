/*
 * Voyager screen that builds a PreferencesViewModel and passes it to PreferencesScreen for
 * rendering.
 */
package com.ixdeno.edictagui.screen.preferences

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

class PreferencesScreenNav : Screen {
    @Composable
    override fun Content() {
        // remember keeps this one model across recompositions instead of building a new one each
        // time.
        val model = remember { PreferencesViewModel() }
        PreferencesScreen(model)
    }
}
