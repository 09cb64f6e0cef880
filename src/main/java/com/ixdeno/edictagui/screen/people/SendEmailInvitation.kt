/*
 * Posts a business event to compose an email to a person, with the subject and body left null. The
 * recipient comes from the event value, or from an invitation looked up by that value.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.InvitationRepository
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun sendEmailInvitation(
    event: PeopleEvent,
    model: PeopleViewModel
) {
    // Outside the invitations section the event value is sent as the recipient id unchanged.
    var person = (event as PeopleEvent.SendEmail).value
    // In the invitations section the value is an invitation id; mail the other party of it
    if (model.uiState.value.section == PeopleSection.INVITATIONS) {
        // If no invitation is found, person keeps the raw event value as the recipient.
        InvitationRepository().get((event as PeopleEvent.SendEmail).value)?.also {
            person = if (it.senderId == AppStore.requireProfile().id) {
                it.recipientId
            } else {
                it.senderId
            }
        }
    }
    BusinessEventBus.send(
        BusinessEvent.SendEmail(
            recipientId = person,
            subject = null,
            body = null
        )
    )
}
