/*
 * Shows the spinner, then sends an accept request for the suggested punishment's id on the
 * business event bus.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun acceptPunishmentSuggestion(
    event: PunishmentsEvent
){
    showSpinning()
    event as PunishmentsEvent.AcceptSuggestion
    BusinessEventBus.send(BusinessEvent.AcceptPunishmentSuggestion(event.punishmentId,))
}
