/*
 * Shows the spinner, then sends a suggest attempt for the event's template id on the business
 * event bus.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun trySuggestPunishmentTemplate(
    event: PunishmentsEvent
){
    showSpinning()
    event as PunishmentsEvent.SuggestTemplate
    BusinessEventBus.send(BusinessEvent.TrySuggestPunishmentTemplate(event.templateId,))
}
