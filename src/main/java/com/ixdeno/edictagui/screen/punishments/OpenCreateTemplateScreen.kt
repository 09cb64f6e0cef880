package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

// OpenCreateTemplateScreen()
internal suspend fun openCreateTemplateScreen() {

    // âœ‰ï¸ Issue event
    NavigationEventBus.send(
        NavigationEvent.ShowPunishmentScreen(
            mode = ScreenMode.CREATE_TEMPLATE,
            relationId = null
        )
    )
}
