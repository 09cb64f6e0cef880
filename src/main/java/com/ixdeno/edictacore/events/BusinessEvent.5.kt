package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.usecase.UserRegistrationData
import java.util.UUID

/**
 * Class that represents the events that can occur in the application that will require to be handled by
 * some BLoC/ViewModel. System state and data changes are communicated with this class
 */
sealed interface BusinessEvent {
    
    // Events related to the procedure to redeem an invitation code
    data class RedeemInvitationCode(val code: String) : BusinessEvent

    // Events related to the proof of compliance for punishments
    data class RedoPunishmentProof(val punishmentId: UUID) : BusinessEvent
    data class RejectPunishmentProof(val punishmentId: UUID) : BusinessEvent
    
    // Events related to the redemption of tasks
    data class RedoTaskProof(val taskId: UUID) : BusinessEvent
    
    // Events related to the registration process
    object RegistrationRequested : BusinessEvent
    data class RegistrationSendEmail(val data: UserRegistrationData) : BusinessEvent
    data class RegistrationGetPreliminarySession(val data: String) : BusinessEvent
    /**
     * Photo URIs default to an empty list and the avatar to null, so a save with no new photos
     * needs only the profile.
     */
    data class RegistrationProfileSave(val data: Profile, val pendingAddedPhotoUris: List<String> = emptyList(), val avatarPhotoUri: String? = null) : BusinessEvent
    /**
     * Unlike RegistrationCancelled, this carries the profile id of the cancelled registration.
     */
    data class RegistrationCancelledDeleteAuth(val profileId: UUID) : BusinessEvent
    /**
     * One shared instance with no data, so every cancellation compares equal.
     */
    object RegistrationCancelled : BusinessEvent
    
    // Events related to the rules
    data class RefreshRules(val data: UUID) : BusinessEvent

    // Events related to the refreshing of inbox and outbox messages
    data class RefreshInboxMessages(val profileId: UUID) : BusinessEvent
    /**
     * As a data class, two refreshes for the same profile compare equal.
     */
    data class RefreshOutboxMessages(val profileId: UUID) : BusinessEvent

    // Events related to rejecting suggested punishments and rules
    data class RejectPunishmentSuggestion(val punishmentId: UUID) : BusinessEvent
    data class RejectRuleSuggestion(val ruleId: UUID) : BusinessEvent
}
