package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID

/**
 * ownerProfileId has no default; callers must pass it.
 */
class LoadTemplateCategoriesAction(private val ownerProfileId: UUID) {
    suspend fun execute() {
        BusinessEventBus.send(BusinessEvent.LoadCategories(ownerProfileId))
    }
}
