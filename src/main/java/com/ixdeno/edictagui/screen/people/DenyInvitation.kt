/*
 * Publishes a DenyInvitation business event with the event's invitation id, with no confirmation
 * dialog or spinner.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun denyInvitation(event: PeopleEvent) {
    BusinessEventBus.send(
        BusinessEvent.DenyInvitation(
            invitationId = (event as PeopleEvent.DenyInvitation).value,
        ),
    )
}
