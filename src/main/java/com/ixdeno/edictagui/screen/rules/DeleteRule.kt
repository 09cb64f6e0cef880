/*
 * Calls showSpinning, then sends a BusinessEvent.DeleteRule carrying the rule id from a
 * RulesEvent.DeleteRule.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun deleteRule(event: RulesEvent) {
    showSpinning()
    // Other RulesEvent subtypes fail this cast.
    val deleteRule = BusinessEvent.DeleteRule(
        (event as RulesEvent.DeleteRule).ruleId,
    )
    BusinessEventBus.send(deleteRule)
}
