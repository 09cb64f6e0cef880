/*
 * Sends ScheduleRuleProof for the event's rule id without a spinner, unlike requestRuleProof.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

/**
 * Expects RulesEvent.ScheduleProof; other subtypes throw on the cast.
 */
internal suspend fun scheduleRuleProof(rulesEvent: RulesEvent) = BusinessEventBus.send(
    event = BusinessEvent.ScheduleRuleProof(
        ruleId = (rulesEvent as RulesEvent.ScheduleProof).ruleId
    )
)
