/*
 * Reacts to a Confess event by showing a spinner, then sending a rule-breach confession for that
 * rule id.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun RulesViewModel.onEvent(event: RulesEvent.Confess) {
    showSpinning()
    BusinessEventBus.send(BusinessEvent.ConfessRuleBreach(event.ruleId))
}
