/*
 * Posts a ShowSideMenu event on the navigation bus from a coroutine.
 */
package com.ixdeno.edictagui.screen.home

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus

suspend fun showSideMenu() {
    NavigationEventBus.send(NavigationEvent.ShowSideMenu)
}
