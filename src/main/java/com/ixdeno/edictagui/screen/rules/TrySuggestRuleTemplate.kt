/*
 * Calls showSpinning, then sends a BusinessEvent.TrySuggestRuleTemplate with the templateId taken
 * from a RulesEvent.SuggestTemplate.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun trySuggestRuleTemplate(event: RulesEvent) {
    showSpinning()
    // Other RulesEvent subtypes make this cast throw ClassCastException.
    val trySuggestRuleTemplate = BusinessEvent.TrySuggestRuleTemplate(
        (event as RulesEvent.SuggestTemplate).templateId
    )
    BusinessEventBus.send(trySuggestRuleTemplate)
}
