/*
 * Streams marketplace profiles for the given profile and republishes each emission as a success
 * event on the result bus. If collection fails, a failure event is sent and the same throwable is
 * rethrown to the caller.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import java.util.UUID

class MarketplaceLoadProfilesUseCase {

    private val profileRepository = ProfileRepository()

    suspend fun loadMarketPlaceProfiles(profileId: UUID) {
        try {
            profileRepository
                .getMarketplaceProfilesFlow(profileId)
                .collect { profiles ->
                    BusinessResultEventBus.send(
                        BusinessResultEvent.MarketplaceProfilesLoadSuccessful(
                            profiles = profiles
                        )
                    )
                }
        } catch (t: Throwable) {
            // Catching Throwable includes CancellationException, so cancelling the collecting
            // coroutine also sends this failure event.
            BusinessResultEventBus.send(
                BusinessResultEvent.MarketplaceProfilesLoadFailed
            )
            throw t
        }
    }
}
