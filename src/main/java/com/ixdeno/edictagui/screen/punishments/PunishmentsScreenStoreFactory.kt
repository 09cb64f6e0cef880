/*
 * Ignores its string argument and returns the same shared Voyager ScreenModelStore object every
 * time.
 */
package com.ixdeno.edictagui.screen.punishments

import cafe.adriel.voyager.core.model.ScreenModelStore

private object PunishmentsScreenStoreFactory : (String) -> ScreenModelStore {
    override fun invoke(input: String): ScreenModelStore = ScreenModelStore
}
