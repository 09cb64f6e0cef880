/*
 * Sends a redo-proof request for the given punishment id on the business event bus.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

internal suspend fun redoPunishmentProof(
    selectedPunishmentId: UUID
){
    BusinessEventBus.send(BusinessEvent.RedoPunishmentProof(selectedPunishmentId))
}
