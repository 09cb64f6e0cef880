package com.ixdeno.edictagui.screen.redeemCode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen

object RedeemCodeScreenNav : Screen {
	@Composable
	override fun Content() {
		// remember keeps one view model across recompositions while this screen stays in
		// composition.
		val viewModel = remember { RedeemCodeViewModel() }
		RedeemCodeScreen(viewModel)
	}
}
