/*
 * Shows the spinner, then sends a reject request for the suggested punishment's id on the business
 * event bus.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun rejectPunishmentSuggestion(
    event: PunishmentsEvent
){
    showSpinning()
    event as PunishmentsEvent.RejectSuggestion
    BusinessEventBus.send(BusinessEvent.RejectPunishmentSuggestion(event.punishmentId,))
}
