/*
 * Finds the profiles linked to one profile through its relations and announces the result on the
 * business result event bus. Relations are fetched, each is turned into the profile on its other
 * side paired with the relation, and the list goes out in a success event; any throwable instead
 * sends a failure event and is rethrown.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.ConnectedProfile
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import java.util.UUID

class RelationLoadProfilesUseCase{

    private val relationRepository = RelationRepository()
    private val profileRepository = ProfileRepository()

    suspend fun loadRelationProfiles(profileId: UUID) {
        try{

            val relations = relationRepository.getRelations(profileId)

            val connectedProfiles =
                relations.mapNotNull { relation ->
                    val connectedProfileId = when {
                        profileId == relation.activeId  -> relation.passiveId
                        profileId == relation.passiveId -> relation.activeId
                        else  -> null
                    }
                    val connectedProfile = connectedProfileId?.let { profileId ->
                        profileRepository.get(profileId)?.let {
                            ConnectedProfile(it, relation)
                        }
                    }
                    connectedProfile
                }


            BusinessResultEventBus.send(
                BusinessResultEvent.RelationProfilesLoadSuccessful(
                    connectedProfiles
                )
            )
        } catch (e: Throwable){
            BusinessResultEventBus.send(
                BusinessResultEvent.RelationProfilesLoadFailed
            )
            throw e
        }
    }
}
