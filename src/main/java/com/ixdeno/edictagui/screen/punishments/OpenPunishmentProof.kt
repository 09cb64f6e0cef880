package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import java.util.UUID

// OpenPunishmentProof()
internal suspend fun openPunishmentProof(selectedPunishmentId: UUID) {

    // âœ‰ï¸ Issue event
    NavigationEventBus.send(
        NavigationEvent.ShowPunishmentProofScreen(
            punishmentId = selectedPunishmentId
        )
    )
}
