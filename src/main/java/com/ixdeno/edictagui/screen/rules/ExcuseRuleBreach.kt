/*
 * Calls showSpinning, then sends a BusinessEvent.ExcuseRuleBreach holding the rule id of a
 * RulesEvent.Excuse.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun excuseRuleBreach(event: RulesEvent) {
    showSpinning()
    // Any other RulesEvent subtype fails this cast.
    val excuseRuleBreach = BusinessEvent.ExcuseRuleBreach(
        (event as RulesEvent.Excuse).ruleId
    )
    BusinessEventBus.send(excuseRuleBreach)
}
