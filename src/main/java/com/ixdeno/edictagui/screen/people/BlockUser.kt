/*
 * Shows the spinner and publishes a BlockUser business event for the profile id carried by the
 * event.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun blockUser(event: PeopleEvent) {
    showSpinning()
    BusinessEventBus.send(BusinessEvent.BlockUser(blockedId = (event as PeopleEvent.BlockUser).profileId))
}
