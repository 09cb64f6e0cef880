/*
 * Maps every string key to the single Voyager ScreenModelStore object, ignoring the key.
 */
package com.ixdeno.edictagui.screen.people

import cafe.adriel.voyager.core.model.ScreenModelStore

internal val PeopleScreenStoreProvider: (String) -> ScreenModelStore = {
    ScreenModelStore
}
