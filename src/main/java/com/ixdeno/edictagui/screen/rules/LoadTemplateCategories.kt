/*
 * Asks the business event bus to load the categories for the given owner profile, without showing
 * a spinner.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

internal suspend fun loadTemplateCategories(ownerProfileId: UUID) = BusinessEventBus.send(
    event = BusinessEvent.LoadCategories(profileId = ownerProfileId)
)
