/*
 * Opens the rule screen in element-creation mode for the given relation, going through the
 * navigation bus rather than the business bus.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID

internal suspend fun showRuleScreen(relationId: UUID) = NavigationEventBus.send(
    event = NavigationEvent.ShowRuleScreen(
        mode = ScreenMode.CREATE_ELEMENT,
        relationId = relationId
    )
)
