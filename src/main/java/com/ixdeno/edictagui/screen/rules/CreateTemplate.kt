/*
 * Sends a navigation event opening the rule screen in CREATE_TEMPLATE mode, with null where other
 * callers pass an id.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

internal suspend fun createTemplate() {
    NavigationEventBus.send(
        NavigationEvent.ShowRuleScreen(ScreenMode.CREATE_TEMPLATE, null)
    )
}
