package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

// MarkPunishmentsAsSeen()
internal suspend fun markPunishmentsAsSeen(relationId: UUID) {
    // âœ‰ï¸ Issue event
    BusinessEventBus.send(
        BusinessEvent.MarkPunishmentsAsSeen(
            relationId = relationId
        )
    )
}
