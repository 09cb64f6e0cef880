package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

// AcceptPunishmentProof()
internal suspend fun acceptPunishmentProof(selectedPunishmentId: UUID) {
    // âœ‰ï¸ Issue event
    BusinessEventBus.send(
        BusinessEvent.AcceptPunishmentProof(
            punishmentId = selectedPunishmentId
        )
    )
}
