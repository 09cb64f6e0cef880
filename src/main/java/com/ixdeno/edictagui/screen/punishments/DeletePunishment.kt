package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

// DeletePunishment()
internal suspend fun deletePunishment(event: PunishmentsEvent) {
    // ğŸ“¦ Extract data from event
    val screenEvent = event as PunishmentsEvent.DeletePunishment
    // The cast above throws ClassCastException unless the event is DeletePunishment, so only that
    // event may be routed here.
    val punishmentId = screenEvent.punishmentId

    // âœ‰ï¸ Show full screen spinner
    showSpinning()

    // âœ‰ï¸ Issue event
    BusinessEventBus.send(
        BusinessEvent.DeletePunishment(
            punishmentId = punishmentId
        )
    )
}
