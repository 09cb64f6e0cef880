package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

// DeletePunishmentTemplate()
internal suspend fun deletePunishmentTemplate(event: PunishmentsEvent) {
    // ğŸ“¦ Extract data from event
    val screenEvent = event as PunishmentsEvent.DeleteTemplate
    // The cast above throws ClassCastException unless the event is DeleteTemplate, so only that
    // event may be routed here.
    val templateId = screenEvent.templateId

    // âœ‰ï¸ Show full screen spinner
    showSpinning()

    // âœ‰ï¸ Issue event
    BusinessEventBus.send(
        BusinessEvent.DeletePunishmentTemplate(
            templateId = templateId
        )
    )
}
