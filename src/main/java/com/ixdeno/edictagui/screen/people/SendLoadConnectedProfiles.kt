/*
 * Requests the relation profiles for the current profile's id over the bus; results return as
 * RelationProfilesLoad result events.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun PeopleViewModel.sendLoadConnectedProfiles() {
    val myProfile = AppStore.requireProfile()
    BusinessEventBus.send(BusinessEvent.LoadRelationProfiles(myProfile.id))
}
