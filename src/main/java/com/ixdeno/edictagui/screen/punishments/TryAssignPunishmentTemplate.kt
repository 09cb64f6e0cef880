/*
 * Sends an assign attempt for the event's template id on the business event bus; the event must be
 * AssignTemplate.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun tryAssignPunishmentTemplate(
    event: PunishmentsEvent
){
    event as PunishmentsEvent.AssignTemplate
    BusinessEventBus.send(BusinessEvent.TryAssignPunishmentTemplate(event.templateId,))
}
