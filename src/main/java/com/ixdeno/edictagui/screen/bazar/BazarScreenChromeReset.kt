/*
 * Calls HomeChromeStore.reset() once, when this composable leaves composition; the Unit key keeps
 * recomposition from running it again.
 */
package com.ixdeno.edictagui.screen.bazar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.ixdeno.edictagui.screen.home.HomeChromeStore

@Composable
internal fun BazarScreenChromeReset() {
	DisposableEffect(Unit) {
		onDispose {
			HomeChromeStore.reset()
		}
	}
}
