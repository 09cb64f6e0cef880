/*
 * Sends a publish request for the event's template id on the business event bus, with no spinner.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun publishPunishmentTemplate(
    event: PunishmentsEvent
){
    event as PunishmentsEvent.PublishTemplate
    BusinessEventBus.send(BusinessEvent.PublishPunishmentTemplate(event.templateId,))
}
