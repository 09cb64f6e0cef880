/*
 * Sends an unpublish request for the event's template id on the business event bus, with no
 * spinner.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun unPublishPunishmentTemplate(
    event: PunishmentsEvent
){
    event as PunishmentsEvent.UnPublishTemplate
    BusinessEventBus.send(BusinessEvent.UnPublishPunishmentTemplate(event.templateId,))
}
