/*
 * Relays a publish request for a rule template to the business event bus, showing the spinner
 * before sending.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

/**
 * Only RulesEvent.PublishTemplate is accepted; any other subtype fails the cast.
 */
internal suspend fun publishRuleTemplate(rulesEvent: RulesEvent) {
    showSpinning()
    BusinessEventBus.send(
        event = BusinessEvent.PublishRuleTemplate(
            templateId = (rulesEvent as RulesEvent.PublishTemplate).templateId
        )
    )
}
