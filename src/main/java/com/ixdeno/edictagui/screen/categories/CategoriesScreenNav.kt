package com.ixdeno.edictagui.screen.categories

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.screen.Screen

/**
 * Navigation wrapper that remembers its own CategoriesViewModel
 * and passes it to the categories screen.
 */
class CategoriesScreenNav : Screen {
    @Composable
    override fun Content() {
        // The same view model is kept across recompositions, but a new one is made if Content
        // leaves the composition.
        val viewModel = remember { CategoriesViewModel() }
        CategoriesScreen(
            viewModel = viewModel,
        )
    }
}
