/*
 * Opens the rule screen in EDIT_TEMPLATE mode with the event's templateId, without calling
 * showSpinning.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

internal suspend fun editTemplate(event: RulesEvent) {
    // Requires a RulesEvent.EditTemplate; other subtypes fail the cast.
    val editTemplate = NavigationEvent.ShowRuleScreen(
        ScreenMode.EDIT_TEMPLATE,
        (event as RulesEvent.EditTemplate).templateId
    )
    NavigationEventBus.send(editTemplate)
}
