package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskTemplate
import java.util.UUID

/**
 * Representa las acciones que el sistema debe procesar.
 */
sealed interface BusinessEvent {

    /**
     * Each photo list defaults to empty, so a save with no photo changes needs only data.
     */
    data class SaveRuleTemplate(
        val data: RuleTemplate,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    data class SaveTaskTemplate(
        val data: TaskTemplate,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    /**
     * Equality covers all four fields, including the list contents.
     */
    data class SaveTask(
        val data: Task,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    /**
     * Unlike the save events, a proof carries only added photo URLs, with no existing or deleted
     * list.
     */
    data class SaveTaskProof(
        val taskId: UUID,
        val proof: String,
        val pendingAddedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    data class ScheduleRuleProof(
        val ruleId: UUID
    ) : BusinessEvent
}
