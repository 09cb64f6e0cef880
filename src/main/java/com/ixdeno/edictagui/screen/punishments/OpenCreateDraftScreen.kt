package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID

// OpenCreateDraftScreen()
internal suspend fun openCreateDraftScreen(relationId: UUID) {

    // âœ‰ï¸ Issue event
    NavigationEventBus.send(
        NavigationEvent.ShowPunishmentScreen(
            mode = ScreenMode.CREATE_DRAFT,
            relationId = relationId
        )
    )
}
