/*
 * Defines the closed set of events the tasks screen can emit. Because the interface is sealed, a
 * `when` over TasksEvent can be exhaustive without an else branch, so adding a case forces every
 * such `when` to handle it.
 */
package com.ixdeno.edictagui.screen.tasks

import java.util.UUID

sealed interface TasksEvent {
    object ScreenShown : TasksEvent
    object PulledDown : TasksEvent
    /**
     * The id is nullable, so handlers of both select events must accept null as well as a real id.
     */
    data class SelectTemplate(val value: UUID?) : TasksEvent
    data class SelectTask(val value: UUID?) : TasksEvent
    data class AssignTemplate(val templateId: UUID) : TasksEvent
    data class SuggestTemplate(val templateId: UUID) : TasksEvent
    object SuggestTask : TasksEvent
    object AddTemplate : TasksEvent
    data class PublishTemplate(val templateId: UUID) : TasksEvent
    data class UnPublishTemplate(val templateId: UUID) : TasksEvent
    data class ActivateSchedule(val taskId: UUID) : TasksEvent
    data class DeactivateSchedule(val taskId: UUID) : TasksEvent
    data class EditTask(val taskId: UUID) : TasksEvent
    data class EditTemplate(val templateId: UUID) : TasksEvent
    data class AcceptSuggestion(val taskId: UUID) : TasksEvent
    data class RejectSuggestion(val taskId: UUID) : TasksEvent
    data class DeleteTask(val taskId: UUID) : TasksEvent
    data class DeleteTemplate(val templateId: UUID) : TasksEvent
    /**
     * These four proof events carry no task id, unlike the per-item events above.
     */
    object ProofTask : TasksEvent
    object AcceptProof : TasksEvent
    object RejectProof : TasksEvent
    object RedoProof : TasksEvent
    object AddTask : TasksEvent
}
