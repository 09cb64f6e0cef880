package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.domain.Notice
import com.ixdeno.edictacore.domain.NoticeSignal
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import java.util.UUID

/**
 * Sealed, so every event type is declared here and a `when` over BusinessEvent can be exhaustive
 * without an else branch. Adding a subtype breaks such `when` expressions until they handle it.
 */
sealed interface BusinessEvent {

    //region RULE RUN
    data class RuleRunTaskSave(
        val assignedTaskId: UUID,
        val data: Task
    ) : BusinessEvent

    data class RuleRunPunishmentSave(
        val assignedPunishmentId: UUID,
        val data: Punishment
    ) : BusinessEvent
    //endregion

    //region RULE TEMPLATE
    data class ScheduleRuleProofSave(
        val ruleId: UUID,
        val schedule: Schedule,
        val repetition: Repetition,
        val visibilityUntilStart: VisibilityUntilStartMode
    ) : BusinessEvent

    /**
     * Data classes compare by value, so two events with the same templateId are equal.
     */
    data class TryAssignRuleTemplate(val templateId: UUID) : BusinessEvent
    data class TryAssignTaskTemplate(val templateId: UUID) : BusinessEvent
    data class TryAssignPunishmentTemplate(val templateId: UUID) : BusinessEvent
    //endregion TEMPLATE

    //region NOTICE
    data class ShowNotice(val notice: Notice) : BusinessEvent
    data class SendNoticeSignal(val noticeSignal: NoticeSignal) : BusinessEvent
    //endregion

    //region OTHER
    data object SetExpiredTasksToFailed : BusinessEvent
    /**
     * Every field is nullable and defaults to null, so SendEmail() with no arguments is valid, and
     * consumers must handle each missing value.
     */
    data class SendEmail(
        val recipientId: UUID? = null,
        val subject: String? = null,
        val body: String? = null
    ) : BusinessEvent

    data class TerminateRelation(val relationId: UUID) : BusinessEvent

    data class SuggestRule(val data: Rule) : BusinessEvent
    data class SuggestTask(val data: Task) : BusinessEvent
    data class SuggestPunishment(val data: Punishment) : BusinessEvent

    //endregion OTHER
}
