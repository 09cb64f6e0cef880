/*
 * Returns the single ScreenModelStore object for every key, ignoring the key.
 */
package com.ixdeno.edictagui.screen.bazar

import cafe.adriel.voyager.core.model.ScreenModelStore

internal object BazarScreenModelStoreProvider : (String) -> ScreenModelStore {
	override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
