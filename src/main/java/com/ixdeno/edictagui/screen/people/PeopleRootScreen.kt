/*
 * A Voyager screen that draws its content by calling PeopleScreen with this same object.
 */
package com.ixdeno.edictagui.screen.people

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

internal object PeopleRootScreen : Screen {
    @Composable
    override fun Content() {
        PeopleScreen(this)
    }
}
