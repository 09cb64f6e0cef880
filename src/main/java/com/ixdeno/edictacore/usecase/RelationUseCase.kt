/*
 * Drives the lifecycle of a relation: binding it, requesting, withdrawing, denying or accepting
 * termination, terminating it outright, and a bulk auto-accept. Each per-relation method loads the
 * relation by id from RelationRepository and stops with a showError report if none exists. It then
 * either stores a modified copy or deletes the relation, creates a relation message through
 * MessageRepository using the "send_relation_message" rpc, and finally sends a
 * BusinessResultEvent. A failing store or delete reports the error and ends the method early, so
 * the event is never sent.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RelationStatus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days

/**
 * Holds no state: every method creates its own repository instances per call, so calls share
 * nothing through this object.
 */
class RelationUseCase() {
    suspend fun autoAcceptTermination() {
        println("###### RelationUseCase.AutoAcceptTermination")

        // Failures here are only printed with a stack trace; unlike the per-relation methods,
        // nothing goes to showError and no event is sent.
        RelationRepository()
            .autoAcceptTermination()
            .onFailure { error ->
                println("###### RelationUseCase.AutoAcceptTermination failed: ${error.message}")
                error.printStackTrace()
            }
    }


    suspend fun bindRelation(relationId: UUID) {
        println("###### RelationUseCase.BindRelation ${relationId}")

        val relation = RelationRepository().get(relationId)

        // A missing relation ends the call before anything is stored, deleted or messaged.
        if (relation == null) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Relation not found",
                "action_ok"
            )
            return
        }

        val now = Clock.System.now()
        // A negative or sub-day age counts as young, since the test is a plain less-than against
        // one day.
        val relationAge = now - relation.createdAt

        // Relations younger than one day get their creation date moved back by a day
        val adjustedRelation = if (relationAge < 1.days) {
            // Example: created 6 hours ago gives an age of 6h, which is under 1 day, so createdAt
            // moves to 30 hours ago; an age of exactly 1 day is not less than 1.days and takes the
            // else branch.
            relation.copy(
                createdAt = relation.createdAt - 1.days,
                terminationRequiresConfirmation = true
            )
        } else {
            // Older relations keep their creation time; both branches set
            // terminationRequiresConfirmation, so every bound relation carries that flag.
            relation.copy(
                terminationRequiresConfirmation = true
            )
        }

        // onFailure is inline, so this return leaves bindRelation itself, skipping the message and
        // the event.
        RelationRepository().store(adjustedRelation).onFailure { error ->
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                error.message ?: "Unknown error",
                "action_ok"
            )

            return
        }

        // Runs only once the adjusted relation has been stored.
        MessageRepository().createRelationMessageViaRpc(
            rpc = "send_relation_message",
            relationId = relationId,
            title = "msg_relation_bind_subject",
            body = "msg_relation_bind_body"
        )

        // Sent last, so listeners hear of success only after both the store and the message call
        // have returned.
        BusinessResultEventBus.send(BusinessResultEvent.RelationBindSuccessful)
    }


    suspend fun requestTermination(relationId: UUID) {

        println("###### RelationUseCase.RequestTermination ${relationId}")

        val relation = RelationRepository().get(relationId)

        if (relation == null) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Relation not found",
                "action_ok"
            )
            return
        }

        // The terminationRequestedAt stamp set here is cleared again by withdrawTerminationRequest and
        // denyTerminationRequest.
        val relation2: Relation = relation.copy(
            status = RelationStatus.TERMINATION_REQUESTED,
            terminationRequestedAt = Clock.System.now()
        )

        // On a failed store the status stays as it was and neither the message nor the event
        // follows.
        RelationRepository().store(relation2).onFailure { error ->
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                error.message ?: "Unknown error",
                "action_ok"
            )

            return
        }

        MessageRepository().createRelationMessageViaRpc(
            rpc = "send_relation_message",
            relationId = relationId,
            title = "msg_relation_request_termination_subject",
            body = "msg_relation_request_termination_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.RelationTerminationRequestSuccessful)
    }


    suspend fun withdrawTerminationRequest(relationId: UUID) {

        println("###### RelationUseCase.WithdrawTerminationRequest ${relationId}")

        val relation = RelationRepository().get(relationId)

        if (relation == null) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Relation not found",
                "action_ok"
            )
            return
        }

        // Clearing terminationRequestedAt removes the stamp that requestTermination set when the relation
        // entered TERMINATION_REQUESTED.
        val relation2: Relation = relation.copy(
            status = RelationStatus.ACTIVE,
            terminationRequestedAt = null
        )

        // Same early exit as in requestTermination: a failed store skips the withdrawal message
        // and event.
        RelationRepository().store(relation2).onFailure { error ->
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                error.message ?: "Unknown error",
                "action_ok"
            )

            return
        }

        MessageRepository().createRelationMessageViaRpc(
            rpc = "send_relation_message",
            relationId = relationId,
            title = "msg_relation_termination_request_withdraw_subject",
            body = "msg_relation_termination_request_withdraw_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.RelationTerminationRequestWithdrawSuccessful)
    }


    suspend fun denyTerminationRequest(relationId: UUID) {

        println("###### RelationUseCase.DenyTerminationRequest ${relationId}")

        val relation = RelationRepository().get(relationId)

        if (relation == null) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Relation not found",
                "action_ok"
            )
            return
        }

        // Same reset as a withdrawal: the relation becomes ACTIVE with terminationRequestedAt cleared. Only the
        // message keys and the event differ.
        val relation2: Relation = relation.copy(
            status = RelationStatus.ACTIVE,
            terminationRequestedAt = null
        )

        // A failed store leaves the relation in its previous status, with no deny message and no
        // event.
        RelationRepository().store(relation2).onFailure { error ->
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                error.message ?: "Unknown error",
                "action_ok"
            )

            return
        }

        MessageRepository().createRelationMessageViaRpc(
            rpc = "send_relation_message",
            relationId = relationId,
            title = "msg_relation_termination_request_deny_subject",
            body = "msg_relation_termination_request_deny_body"
        )

        BusinessResultEventBus.send(BusinessResultEvent.RelationTerminationRequestDenySuccessful)
    }


    /**
     * Removes the relation instead of storing a copy; the relation loaded above serves only as an
     * existence check.
     */
    suspend fun acceptTerminationRequest(relationId: UUID) {
        println("###### RelationUseCase.AcceptTerminationRequest ${relationId}")

        val relation = RelationRepository().get(relationId)

        if (relation == null) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Relation not found",
                "action_ok"
            )
            return
        }

        // The message is created before the delete, while the relation still exists; if the delete
        // then fails, the message has already gone out and only the event is skipped.
        MessageRepository().createRelationMessageViaRpc(
            rpc = "send_relation_message",
            relationId = relationId,
            title = "msg_relation_termination_request_accept_subject",
            body = "msg_relation_termination_request_accept_body"
        )

        RelationRepository().delete(relationId).onFailure { error ->
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                error.message ?: "Unknown error",
                "action_ok"
            )

            return
        }

        // Reached only when the delete succeeded.
        BusinessResultEventBus.send(BusinessResultEvent.RelationTerminationRequestAcceptSuccessful)
    }


    /**
     * Follows the same steps as acceptTerminationRequest and differs only in the message keys and
     * the event sent.
     */
    suspend fun terminateRelation(relationId: UUID) {
        println("###### RelationUseCase.TerminateRelation ${relationId}")

        val relation = RelationRepository().get(relationId)

        if (relation == null) {
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                "Relation not found",
                "action_ok"
            )
            return
        }

        // As in acceptTerminationRequest, the message precedes the delete, so a failed delete
        // still leaves it sent.
        MessageRepository().createRelationMessageViaRpc(
            rpc = "send_relation_message",
            relationId = relationId,
            title = "msg_relation_terminate_subject",
            body = "msg_relation_terminate_body"
        )

        RelationRepository().delete(relationId).onFailure { error ->
            showError(
                EdictaSeverity.ERROR,
                "dialog_error",
                error.message ?: "Unknown error",
                "action_ok"
            )

            return
        }

        // Sent only after a successful delete.
        BusinessResultEventBus.send(BusinessResultEvent.RelationTerminationSuccessful)
    }
}
