/*
 * Runs block actions for the profile held in AppStore. Each suspend method reads that profile,
 * calls BlockedUserRepository, and on failure shows an error dialog and usually sends a failure
 * event on BusinessResultEventBus. blockUser and unblockUser first change the local blocked-by-me
 * set, then call refreshBlockedState. That call rebuilds both block directions and the blocked
 * relation IDs in AppStore before the success event is sent, so listeners see refreshed shared
 * state.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.BlockedUserRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import java.util.UUID

/**
 * Manages user blocks.
 */
class BlockedUserUseCase {
    /**
     * Blocks one profile and then refreshes global blocked relation IDs.
     */
    suspend fun blockUser(blockedId: UUID) {
        println("###### BlockedUserUseCase.BlockUser $blockedId")
        val profile = AppStore.requireProfile()
        // The current profile's ID is always the blocker, so this can only create blocks made by
        // this profile.
        val result = BlockedUserRepository().blockUser(profile.id, blockedId)
        result
            .onSuccess {
                // The local set is updated at once so it reflects the block during the refresh;
                // refreshBlockedState later replaces the whole set with repository data.
                AppStore.addBlockedByMeId(blockedId)
                // A failed refresh only shows a dialog and does not rethrow, so the success event
                // below is still sent after it returns.
                refreshBlockedState()
                BusinessResultEventBus.send(BusinessResultEvent.BlockUserSuccessful)
            }.onFailure {
                showError(EdictaSeverity.ERROR, "dialog_error", it.message ?: "Unknown error", "action_ok")
                BusinessResultEventBus.send(BusinessResultEvent.BlockUserFailed)
            }
    }

    /**
     * Unblocks one profile and then refreshes global blocked relation IDs.
     */
    suspend fun unblockUser(blockedId: UUID) {
        println("###### BlockedUserUseCase.UnblockUser $blockedId")
        val profile = AppStore.requireProfile()
        val result = BlockedUserRepository().unblockUser(profile.id, blockedId)
        result
            .onSuccess {
                // This mirrors blockUser: the ID is removed locally, then the refresh overwrites
                // the set from the repository.
                AppStore.removeBlockedByMeId(blockedId)
                refreshBlockedState()
                BusinessResultEventBus.send(BusinessResultEvent.UnblockUserSuccessful)
            }.onFailure {
                showError(EdictaSeverity.ERROR, "dialog_error", it.message ?: "Unknown error", "action_ok")
                BusinessResultEventBus.send(BusinessResultEvent.UnblockUserFailed)
            }
    }

    /**
     * Loads all users blocked by the current profile.
     */
    suspend fun getBlockedUsers() {
        println("###### BlockedUserUseCase.GetBlockedUsers")
        val profile = AppStore.requireProfile()
        val result = BlockedUserRepository().getBlockedUsers(profile.id)
        result
            .onSuccess {
                // The repository result is passed in the event as it is, with no filtering or
                // mapping.
                BusinessResultEventBus.send(BusinessResultEvent.BlockedUsersLoadSuccessful(it))
            }.onFailure {
                showError(EdictaSeverity.ERROR, "dialog_error", it.message ?: "Unknown error", "action_ok")
                BusinessResultEventBus.send(BusinessResultEvent.BlockedUsersLoadFailed)
            }
    }

    /**
     * Recalculates blocked profile and relation IDs.
     */
    suspend fun refreshBlockedState() {
        println("###### BlockedUserUseCase.RefreshBlockedState")
        val currentProfileId = AppStore.requireProfile().id
        val blockRepository = BlockedUserRepository()
        val result = blockRepository.getRelevantBlocks(currentProfileId)
        result
            .onSuccess { blocks ->
                val blockedByMe =
                    blocks
                        .filter { it.blockerId == currentProfileId }
                        .map { it.blockedId }
                        .toSet()
                // This reads the same block list in the other direction. For example, blocks
                // (me→A) and (B→me) give blockedByMe {A} and blockedMe {B}.
                val blockedMe =
                    blocks
                        .filter { it.blockedId == currentProfileId }
                        .map { it.blockerId }
                        .toSet()

                AppStore.setBlockedByMeIds(blockedByMe)
                AppStore.setBlockedMeIds(blockedMe)

                val relationRepository = RelationRepository()
                // The union removes duplicates when two profiles block each other. There is one
                // sequential repository lookup per other profile, and profiles with no relation
                // (null) are dropped.
                val relationIds =
                    (blockedByMe + blockedMe)
                        .mapNotNull { otherId ->
                            relationRepository.getRelationIdBetweenProfiles(currentProfileId, otherId)
                        }.toMutableSet()
                AppStore.setBlockedRelationIds(relationIds)
            }.onFailure {
                // A failure leaves all three AppStore sets as they were, and no event is sent from
                // here.
                showError(EdictaSeverity.ERROR, "dialog_error", it.message ?: "Unknown error", "action_ok")
            }
    }

    /**
     * Checks the current block status for one profile and publishes the result.
     */
    suspend fun isBlocked(otherProfileId: UUID) {
        println("###### BlockedUserUseCase.IsBlocked $otherProfileId")
        val profile = AppStore.requireProfile()
        val repository = BlockedUserRepository()
        val result = repository.isBlocked(profile.id, otherProfileId)
        result
            .onSuccess {
                // The event carries otherProfileId so listeners can match the status to the
                // profile they asked about.
                BusinessResultEventBus.send(BusinessResultEvent.BlockStatusLoadSuccessful(otherProfileId, it))
            }.onFailure {
                showError(EdictaSeverity.ERROR, "dialog_error", it.message ?: "Unknown error", "action_ok")
                BusinessResultEventBus.send(BusinessResultEvent.BlockStatusLoadFailed)
            }
    }
}
