package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.usecase.UserLoginData
import java.util.UUID

/**
 * Sealed, so a `when` over these events can be exhaustive, and adding a new case makes every such
 * `when` fail to compile until it handles it.
 */
sealed interface BusinessEvent {


    data class TrySuggestPunishmentTemplate(val templateId: UUID) : BusinessEvent
    data class TrySuggestRuleTemplate(val templateId: UUID) : BusinessEvent
    data class TrySuggestTaskTemplate(val templateId: UUID) : BusinessEvent

    data class UnPublishPunishmentTemplate(val templateId: UUID) : BusinessEvent
    data class UnPublishRuleTemplate(val templateId: UUID) : BusinessEvent
    data class UnPublishTaskTemplate(val templateId: UUID) : BusinessEvent

    data class UnblockUser(val blockedId: UUID) : BusinessEvent

    data class UpdateCategory(val categoryId: UUID, val title: String) : BusinessEvent

    data class UserLogin(val data: UserLoginData) : BusinessEvent
    /**
     * Data object: there is one shared instance, equality is by type, and toString prints just the
     * name.
     */
    data object UserLogout : BusinessEvent

    data class VerifyPasswordResetCode(val email: String, val code: String) : BusinessEvent
    data class VerifyVerificationCode(val code: String) : BusinessEvent

    data class WithdrawInvitation(val invitationId: UUID) : BusinessEvent
    data class WithdrawRelationTerminationRequest(val relationId: UUID): BusinessEvent


}
