/*
 * Maps every key to the single shared ScreenModelStore object and ignores the key.
 */
package com.ixdeno.edictagui.screen.rules

import cafe.adriel.voyager.core.model.ScreenModelStore

internal object RulesScreenModelStoreFactory : (String) -> ScreenModelStore {
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
