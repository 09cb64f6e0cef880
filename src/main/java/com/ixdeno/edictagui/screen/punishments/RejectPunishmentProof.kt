package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

// RejectPunishmentProof()
internal suspend fun rejectPunishmentProof(selectedPunishmentId: UUID) {
    // âœ‰ï¸ Issue event
    BusinessEventBus.send(
        BusinessEvent.RejectPunishmentProof(
            punishmentId = selectedPunishmentId
        )
    )
}
