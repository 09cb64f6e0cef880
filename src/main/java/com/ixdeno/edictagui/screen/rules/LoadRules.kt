/*
 * Requests a fresh rules list for one relation by sending a RefreshRules business event.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

import java.util.UUID

internal suspend fun loadRules(relationId: UUID) {
    BusinessEventBus.send(BusinessEvent.RefreshRules(relationId))
}
