/*
 * Sends an attempt to assign the event's template to the business event bus, without a spinner.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

/**
 * Needs RulesEvent.AssignTemplate; the cast throws otherwise.
 */
internal suspend fun tryAssignRuleTemplate(rulesEvent: RulesEvent) = BusinessEventBus.send(
    event = BusinessEvent.TryAssignRuleTemplate(
        templateId = (rulesEvent as RulesEvent.AssignTemplate).templateId
    )
)
