/*
 * Represents each user action on the punishments screen as one event type: actions without a
 * target are singleton objects, and actions on a specific template or punishment carry its UUID.
 */
package com.ixdeno.edictagui.screen.punishments

import java.util.UUID

/**
 * The interface is not sealed, so a `when` over these events cannot be exhaustive and needs an
 * else branch.
 */
interface PunishmentsEvent {
    object PulledDown : PunishmentsEvent
    object ScreenShown : PunishmentsEvent

    object AddTemplate : PunishmentsEvent
    object AddPunishment : PunishmentsEvent
    data class EditTemplate(val templateId: UUID) : PunishmentsEvent
    data class EditPunishment(val punishmentId: UUID) : PunishmentsEvent
    data class PublishTemplate(val templateId: UUID) : PunishmentsEvent
    data class UnPublishTemplate(val templateId: UUID) : PunishmentsEvent
    data class DeleteTemplate(val templateId: UUID) : PunishmentsEvent
    data class DeletePunishment(val punishmentId: UUID) : PunishmentsEvent

    data class SuggestTemplate(val templateId: UUID) : PunishmentsEvent
    object SuggestPunishment : PunishmentsEvent

    data class AcceptSuggestion(val punishmentId: UUID) : PunishmentsEvent
    data class RejectSuggestion(val punishmentId: UUID) : PunishmentsEvent

    object AcceptProof : PunishmentsEvent
    object RejectProof : PunishmentsEvent
    object ProofPunishment : PunishmentsEvent
    object RedoProof : PunishmentsEvent

    data class AssignTemplate(val templateId: UUID) : PunishmentsEvent

    /**
     * Unlike the other events, the UUID here is nullable, so a selection event may carry no id.
     */
    data class SelectTemplate(val value: UUID?) : PunishmentsEvent
    data class SelectPunishment(val value: UUID?) : PunishmentsEvent
}
