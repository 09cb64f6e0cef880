/*
 * Sends a withdraw request for the invitation id in the event; callers must pass a
 * WithdrawInvitation event or the cast throws.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun PeopleViewModel.sendWithdrawInvitation(event: PeopleEvent) {
    BusinessEventBus.send(BusinessEvent.WithdrawInvitation(
        invitationId = (event as PeopleEvent.WithdrawInvitation).value
    ))
}
