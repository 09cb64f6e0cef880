/*
 * Calls showSpinning, then sends a BusinessEvent.BreachRule for the rule id carried by the event.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun breachRule(event: RulesEvent) {
    showSpinning()
    // Callers must pass RulesEvent.Breach; other subtypes fail this cast.
    val breachRule = BusinessEvent.BreachRule((event as RulesEvent.Breach).ruleId)
    BusinessEventBus.send(breachRule)
}
