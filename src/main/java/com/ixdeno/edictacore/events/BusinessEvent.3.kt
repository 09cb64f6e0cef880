package com.ixdeno.edictacore.events

import java.util.UUID

// Event types that carry the data for user actions such as deleting, denying,
// importing, inviting and loading.
sealed interface BusinessEvent {
    data class DeleteSentMessage(val messageId: UUID): BusinessEvent
    data class DeleteTask(val taskId: UUID): BusinessEvent
    data class DeleteTaskTemplate(val templateId: UUID): BusinessEvent
    object DeleteUser: BusinessEvent
    data class DenyInvitation(val invitationId: UUID): BusinessEvent
    data class DenyRelationTerminationRequest(val relationId: UUID): BusinessEvent
    object EditProfile : BusinessEvent
    data class ExcuseRuleBreach(val ruleId: UUID): BusinessEvent
    object GenerateInvitationCode : BusinessEvent
    /**
     * Declared as a data object, so its toString gives the bare name, while the plain objects here
     * print a class name with a hash code.
     */
    data object GrantDailyLoginOath : BusinessEvent
    data class ImportPunishmentFromBazar(val punishmentId: UUID): BusinessEvent
    data class ImportRuleFromBazar(val ruleId: UUID): BusinessEvent
    data class ImportTaskFromBazar(val taskId: UUID): BusinessEvent
    object InvitationCancelled : BusinessEvent
    /**
     * Only body may be null. Equality and hashCode cover all four values, so two saves that differ
     * only in body are distinct events.
     */
    data class InvitationSave(
        val recipientId: UUID,
        val subject: String,
        val body: String?,
        val terminationRequiresConfirmation: Boolean,
    ) : BusinessEvent
    data class InviteOrApply(val profileId: UUID): BusinessEvent
    object LoadBazarPunishments : BusinessEvent
    object LoadBazarRules : BusinessEvent
    object LoadBazarTasks : BusinessEvent
    object LoadBlockedUsers : BusinessEvent
    data class LoadCategories(val profileId: UUID): BusinessEvent
}
