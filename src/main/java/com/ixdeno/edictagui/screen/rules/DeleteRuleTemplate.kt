/*
 * Calls showSpinning, then sends a BusinessEvent.DeleteRuleTemplate built from the templateId of a
 * RulesEvent.DeleteTemplate.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun deleteRuleTemplate(event: RulesEvent) {
    showSpinning()
    // Passing any other RulesEvent subtype throws at the cast inside this call.
    val deleteRuleTemplate = BusinessEvent.DeleteRuleTemplate(
        (event as RulesEvent.DeleteTemplate).templateId,
    )
    BusinessEventBus.send(deleteRuleTemplate)
}
