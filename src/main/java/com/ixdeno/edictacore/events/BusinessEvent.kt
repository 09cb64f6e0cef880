package com.ixdeno.edictacore.events

import java.util.UUID

// Each nested type is a small immutable event that carries the identifiers or title it needs.
sealed interface BusinessEvent {
    data class AddCategory(val title:String):BusinessEvent
    /**
     * Carries no identifier, so it is a single shared instance rather than a data class.
     */
    object AutoAcceptRelationTerminationRequests:BusinessEvent
    data class AcceptInvitation(val InvitationId:UUID):BusinessEvent
    data class AcceptPunishmentProof(val punishmentId:UUID):BusinessEvent
    data class AcceptPunishmentSuggestion(val punishmentId:UUID): BusinessEvent
    data class AcceptRuleSuggestion(val ruleId:UUID):BusinessEvent
    data class AcceptTaskSuggestion(val taskId:UUID):BusinessEvent
    data class AcceptRelationTerminationRequest(val relationId:UUID):BusinessEvent
    data class ActivateRule(val ruleId: UUID):BusinessEvent
    data class AcceptTaskProof(val taskId:UUID):BusinessEvent
    /**
     * One event targets several profiles; the list is kept as given, including its order and any
     * duplicates.
     */
    data class AssignPunishmentTemplate(val templateId: UUID, val profileIds: List<UUID>):BusinessEvent
    data class AssignRuleTemplate(val templateId: UUID, val profileIds: List<UUID>):BusinessEvent
    data class AssignTaskTemplate(val templateId: UUID, val profileIds: List<UUID>):BusinessEvent
    data class ActivateSchedule(val taskId: UUID):BusinessEvent

}
