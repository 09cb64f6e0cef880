/*
 * Requests the rule templates owned by a profile by sending a LoadRuleTemplates business event.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

import java.util.UUID

internal suspend fun loadRuleTemplates(ownerProfileId: UUID) {
    BusinessEventBus.send(BusinessEvent.LoadRuleTemplates(ownerProfileId))
}
