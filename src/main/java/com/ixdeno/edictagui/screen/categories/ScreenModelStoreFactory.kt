/*
 * Ignores the key string and always returns the single ScreenModelStore object.
 */
package com.ixdeno.edictagui.screen.categories

import cafe.adriel.voyager.core.model.ScreenModelStore

object ScreenModelStoreFactory : (String) -> ScreenModelStore {
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
