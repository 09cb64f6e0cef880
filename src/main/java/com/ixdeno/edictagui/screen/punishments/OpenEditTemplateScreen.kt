/*
 * Opens the punishment screen in edit-template mode for the template carried by an EditTemplate
 * screen event.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

// OpenEditTemplateScreen()
internal suspend fun openEditTemplateScreen(event: PunishmentsEvent) {
    // ğŸ“¦ Extract data from event
    val screenEvent = event as PunishmentsEvent.EditTemplate
    // The template id is passed as relationId, and the cast above throws for any other event type.
    val templateId = screenEvent.templateId

    // âœ‰ï¸ Issue event
    NavigationEventBus.send(
        NavigationEvent.ShowPunishmentScreen(
            mode = ScreenMode.EDIT_TEMPLATE,
            relationId = templateId
        )
    )
}
