/*
 * Requests the invitations for the current profile's id over the bus; a successful result returns
 * as InvitationLoadSuccessful.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun PeopleViewModel.sendLoadInvitations() {
    val myProfile = AppStore.requireProfile()
    BusinessEventBus.send(BusinessEvent.LoadInvitations(myProfile.id))
}
