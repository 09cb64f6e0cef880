/*
 * Asks navigation, via NavigationEventBus, to show the punishment screen for the given relation,
 * always in the CREATE_ELEMENT screen mode.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

import java.util.UUID

internal suspend fun sendShowPunishmentScreen(relationId: UUID) {
    NavigationEventBus.send(
        NavigationEvent.ShowPunishmentScreen(
            ScreenMode.CREATE_ELEMENT,
            relationId
        )
    )
}
