package com.ixdeno.edictagui.screen.categories

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen

/**
 * Singleton root screen for the Categories tab.
 */
internal object CategoriesRootScreen : Screen {
    @Composable
    override fun Content() {
        // No view model is passed here, unlike CategoriesScreenNav.
        CategoriesScreen()
    }
}
