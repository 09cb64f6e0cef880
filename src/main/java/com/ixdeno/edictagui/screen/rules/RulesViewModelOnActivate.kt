/*
 * Reacts to an Activate event by showing a spinner, then asking the business layer to activate
 * that rule.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun RulesViewModel.onEvent(event: RulesEvent.Activate) {
    showSpinning()
    BusinessEventBus.send(BusinessEvent.ActivateRule(event.ruleId))
}
