/*
 * Requests the marketplace profiles for the current profile's id over the bus; results return as
 * MarketplaceProfilesLoad result events.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun PeopleViewModel.sendLoadMarketplaceProfiles() {
    val myProfile = AppStore.requireProfile()
    BusinessEventBus.send(BusinessEvent.LoadMarketplaceProfiles(myProfile.id))
}
