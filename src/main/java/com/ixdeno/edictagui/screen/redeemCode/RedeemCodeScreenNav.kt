package com.ixdeno.edictagui.screen.redeemCode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen

object RedeemCodeScreenNav : Screen {
	@Composable
	override fun Content() {
		// remember keeps one view model across recompositions while this screen stays in
		// composition; its scope ends when the screen leaves it, so no former model still collects.
		val viewModel = remember { RedeemCodeViewModel() }
		DisposableEffect(viewModel) { onDispose { viewModel.close() } }
		RedeemCodeScreen(viewModel)
	}
}
