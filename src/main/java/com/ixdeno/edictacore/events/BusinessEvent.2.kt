package com.ixdeno.edictacore.events

import java.util.UUID

// Nested event types: those that carry a single identifier or a password,
// and one singleton event without data.
sealed interface BusinessEvent {
    data class BindRelation(
        val relationid: UUID
    ) : BusinessEvent

    data class BlockUser(
        val blockedId: UUID
    ) : BusinessEvent

    data class BreachRule(
        val ruleId: UUID
    ) : BusinessEvent

    /**
     * Being a data class, its generated toString, equals and hashCode include newPassword, so
     * logging this event prints the password as given.
     */
    data class ChangePassword(
        val newPassword: String
    ) : BusinessEvent

    data class CheckBlockedStatus(
        val profileId: UUID
    ) : BusinessEvent

    data class ConfessRuleBreach(
        val ruleId: UUID
    ) : BusinessEvent

    /**
     * Carries no data, so one shared instance serves every use; its generated toString is just the
     * type name.
     */
    data object CreateNewScheduledInstances: BusinessEvent

    data class DeactivateRule(
        val ruleId: UUID
    ) : BusinessEvent

    data class DeactivateSchedule(
        val taskId: UUID
    ) : BusinessEvent

    data class DeleteCategory(
        val categoryId: UUID
    ) : BusinessEvent

    data class DeletePunishment(
        val punishmentId: UUID
    ) : BusinessEvent

    data class DeletePunishmentTemplate(
        val templateId: UUID
    ) : BusinessEvent

    data class DeleteReceivedMessage(
        val messageId: UUID
    ) : BusinessEvent

    data class DeleteRule(
        val ruleId: UUID
    ) : BusinessEvent

    data class DeleteRuleTemplate(
        val templateId: UUID
    ) : BusinessEvent
}
