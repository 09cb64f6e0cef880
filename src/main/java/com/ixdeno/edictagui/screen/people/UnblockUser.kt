/*
 * Shows the spinner and publishes an UnblockUser business event whose blockedId is the profile id
 * taken from the event.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun unblockUser(event: PeopleEvent) {
    showSpinning()
    BusinessEventBus.send(
        BusinessEvent.UnblockUser(
            blockedId = (event as PeopleEvent.UnblockUser).profileId,
        ),
    )
}
