package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.domain.Profile
import java.util.UUID

/**
 * Marker type with no members; data-class events are equal when their fields are equal.
 */
interface BusinessEvent {
    data class RejectTaskSuggestion(val taskId: UUID) : BusinessEvent
    data class RejectTaskProof(val taskId: UUID) : BusinessEvent
    data class RequestRuleProof(val ruleId: UUID) : BusinessEvent
    data class RequestRelationTermination(val relationId: UUID) : BusinessEvent
    /**
     * Deleted ids form a Set, so repeating an id adds nothing.
     */
    data class SaveProfile(val data: Profile, val existingPhotoAttachments: List<Attachment> = emptyList(), val pendingAddedPhotoUris: List<String> = emptyList(), val pendingDeletedAttachmentIds: Set<UUID> = emptySet(), val avatarPhotoUri: String? = null) : BusinessEvent
    /**
     * Every field has a default, so SaveMessage() with no arguments compiles.
     */
    data class SaveMessage(
        val recipientId: UUID? = null,
        val subject: String? = null,
        val body: String? = null,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent
    object SavePreference : BusinessEvent

    data class RequestPasswordResetCode(val email: String) : BusinessEvent
    data class ResetPassword(val token: String, val password: String) : BusinessEvent

    object RequestVerificationCode : BusinessEvent
}
