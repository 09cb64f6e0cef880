/*
 * Sends a LoadCategories request on BusinessEventBus for the categories owned by the given
 * profile.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

import java.util.UUID

internal suspend fun sendLoadTemplateCategories(ownerProfileId: UUID) {
    BusinessEventBus.send(BusinessEvent.LoadCategories(ownerProfileId))
}
