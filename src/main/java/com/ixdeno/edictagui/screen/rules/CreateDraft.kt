/*
 * Asks the navigation bus to open the rule screen in CREATE_DRAFT mode, passing relationId as its
 * second argument.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID

internal suspend fun createDraft(relationId: UUID) {
    NavigationEventBus.send(
        NavigationEvent.ShowRuleScreen(
            ScreenMode.CREATE_DRAFT,
            relationId,
        )
    )
}
