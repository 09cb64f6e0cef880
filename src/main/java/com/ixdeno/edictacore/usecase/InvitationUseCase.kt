/*
 * Runs the invitation (or application) lifecycle for the current profile: loading, creating,
 * withdrawing, denying and accepting invitations, plus generating and redeeming invitation codes.
 * Each method calls a fresh repository instance and reports its outcome by sending a
 * BusinessResultEvent, and some also send NavigationEvents or show an error dialog. The profile
 * from AppStore is the sender of every notification message, and its role chooses between invite
 * and application message keys. Persistent changes are written before any message is sent. Most
 * outer catch blocks show an error, send a failure event and rethrow, so callers still receive the
 * exception.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.InvitationRepository
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictacore.domain.InvitationStatus
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RelationStatus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import java.util.UUID
import kotlin.time.Clock

/**
 * Holds no state, so every call works only from its arguments, AppStore and the repositories.
 */
class InvitationUseCase {

    @Suppress("SwallowedException")
    suspend fun loadInvitations(profileId: UUID) {
        try {
            // A failure here sends InvitationLoadFailed and the exception is rethrown, so the
            // caller must handle it as well.
            val invitations = InvitationRepository().getInvitations(profileId)
            BusinessResultEventBus.send(BusinessResultEvent.InvitationLoadSuccessful(invitations))
        } catch (e: Throwable) {
            BusinessResultEventBus.send(BusinessResultEvent.InvitationLoadFailed)
            throw e
        }
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    suspend fun withdrawInvitation(invitationId: UUID) {
        try {
            // checkNotNull throws IllegalStateException when the invitation is missing, which
            // falls through to the outer catch and its error dialog.
            val invitation = checkNotNull(InvitationRepository().get(invitationId)) {
                "Invitation not found: $invitationId"
            }

            // The status is written before the message is sent. A failure of the message step is
            // logged and does not block the withdrawal.
            check(InvitationRepository().setStatus(invitationId, InvitationStatus.WITHDRAWN)) { "Invitation status not stored: $invitationId" }

            // A false result from setStatus above throws through check before this block runs, so
            // no withdrawal message goes out for an unstored status.
            @Suppress("TooGenericExceptionCaught", "SwallowedException")
            try {
                val repo = MessageRepository()
                // The message goes to the invitation's recipient, and the role picks the key pair:
                // an ACTIVE profile sends the invite withdraw keys, any other role sends the
                // application withdraw keys.
                repo.createInviteMessageViaRpc(
                    rpc = "send_invite_or_application_message",
                    senderId = AppStore.requireProfile().id,
                    recipientId = invitation.recipientId,
                    title = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                        "msg_invite_withdraw_subject" else "msg_application_withdraw_subject",
                    body = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                        "msg_invite_withdraw_body" else "msg_application_withdraw_body",
                )
            } catch (e: Throwable) {
                println("###### Invitation withdraw message failed: ${e.message}")
            }

            // Only reached once the status is stored, whether or not the message succeeded.
            BusinessResultEventBus.send(BusinessResultEvent.InvitationWithdrawSuccessful(invitationId))
        } catch (e: Throwable) {
            showError(EdictaSeverity.ERROR, "dialog_error", "info_invitation_delete_failed", "action_ok")
            BusinessResultEventBus.send(BusinessResultEvent.InvitationWithdrawFailed(invitationId))
            throw e
        }
    }

    /**
     * Marks the invitation REJECTED and notifies its original sender.
     */
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    suspend fun denyInvitation(invitationId: UUID) {
        try {
            val invitation = checkNotNull(InvitationRepository().get(invitationId)) {
                "Invitation not found: $invitationId"
            }

            // The status is written first; if it is not stored, check throws and no message is
            // sent.
            check(InvitationRepository().setStatus(invitationId, InvitationStatus.REJECTED)) { "Invitation status not stored: $invitationId" }

            // This message call has no inner catch, so a failure reaches the outer catch after the
            // status is already REJECTED, and the failure event is sent even though the status
            // change stands.
            MessageRepository().createInviteMessageViaRpc(
                rpc = "send_invite_or_application_message",
                senderId = AppStore.requireProfile().id,
                recipientId = invitation.senderId,
                title = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                    "msg_invite_reject_subject" else "msg_application_reject_subject",
                body = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                    "msg_invite_reject_body" else "msg_application_reject_body",
            )
            println("###### Message Deny Invitation sent")
            // Denial reports through the same success and failure events as withdrawal.
            BusinessResultEventBus.send(BusinessResultEvent.InvitationWithdrawSuccessful(invitationId))
        } catch (e: Throwable) {
            showError(EdictaSeverity.ERROR, "dialog_error", "info_invitation_delete_failed", "action_ok")
            BusinessResultEventBus.send(BusinessResultEvent.InvitationWithdrawFailed(invitationId))
            throw e
        }
    }

    /**
     * Only opens the invite screen for the given profile; nothing is stored until saveInvitation
     * runs.
     */
    suspend fun inviteOrApply(profileId: UUID) {
        NavigationEventBus.send(NavigationEvent.ShowInviteScreen(profileId))
    }

    suspend fun cancelInvitationCreation() {
        NavigationEventBus.send(NavigationEvent.CloseInvitationScreen)
    }

    /**
     * Builds a new PENDING invitation from the current profile to recipientId, stores it, closes
     * the invite screen and then notifies the recipient.
     */
    suspend fun saveInvitation(
        recipientId: UUID,
        subject: String,
        body: String,
        terminationRequiresConfirmation: Boolean,
    ) {
        showSpinning()
        @Suppress("TooGenericExceptionCaught")
        try {
            // The id is generated on the client, so each call creates a separate invitation even
            // for identical input.
            val id = UUID.randomUUID()
            // Name and avatar fields are left empty or null; only the ids, text, status, timestamp
            // and confirmation flag are filled here.
            val invitation = Invitation(
                id = id,
                createdAt = Clock.System.now(),
                senderId = AppStore.requireProfile().id,
                senderName = "",
                senderAvatarUrl = null,
                recipientId = recipientId,
                recipientName = "",
                recipientAvatarUrl = null,
                subject = subject,
                body = body,
                status = InvitationStatus.PENDING,
                decidedAt = null,
                terminationRequiresConfirmation = terminationRequiresConfirmation,
            )

            @Suppress("TooGenericExceptionCaught")
            val result = InvitationRepository().store(invitation)
            // The screen is closed before the result is checked, so it closes on a failed store
            // too.
            NavigationEventBus.send(NavigationEvent.CloseInvitationScreen)
            if (result.isSuccess) {
                // A failure to send the message is logged and does not block completion.
                @Suppress("TooGenericExceptionCaught", "SwallowedException")
                try {
                    val repo = MessageRepository()
                    repo.createInviteMessageViaRpc(
                        rpc = "send_invite_or_application_message",
                        senderId = AppStore.requireProfile().id,
                        recipientId = invitation.recipientId,
                        title = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                            "msg_invite_create_subject" else "msg_application_create_subject",
                        body = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                            "msg_invite_create_body" else "msg_application_create_body",
                    )
                } catch (e: Throwable) {
                    println("###### Invitation create message failed: ${e.message}")
                }
                BusinessResultEventBus.send(BusinessResultEvent.InvitationCompleted)
            } else {
                // A failed Result shows its exception's message directly as the dialog text,
                // falling back to "Unknown error" when the exception or its message is null, and
                // does not rethrow.
                val message = result.exceptionOrNull()?.message ?: "Unknown error"
                showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
                BusinessResultEventBus.send(BusinessResultEvent.InvitationSaveFailed)
            }
        } catch (e: Throwable) {
            // Reached when building or storing throws instead of returning a failed Result; unlike
            // the branch above, this path rethrows.
            val message = e.message ?: "Unknown error"
            showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
            BusinessResultEventBus.send(BusinessResultEvent.InvitationSaveFailed)
            throw e
        }
    }

    /**
     * Creates an ACTIVE relation from the invitation, then marks the invitation ACCEPTED and
     * notifies its sender, stopping at the first step that fails.
     */
    @Suppress("TooGenericExceptionCaught", "TooGenericExceptionThrown", "SwallowedException")
    suspend fun acceptInvitation(invitationId: UUID) {
        try {
            val invitation = checkNotNull(InvitationRepository().get(invitationId)) {
                "Invitation not found: $invitationId"
            }

            // The spinner is shown only after the invitation has been found.
            showSpinning()

            val id = UUID.randomUUID()
            // The role decides which side is active: if the current profile is ACTIVE, activeId is
            // the invitation's recipient and passiveId its sender; for any other role the two are
            // swapped. The confirmation flag is copied from the invitation.
            val relation = Relation(
                id = id,
                activeId = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                    invitation.recipientId else invitation.senderId,
                passiveId = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                    invitation.senderId else invitation.recipientId,
                createdAt = Clock.System.now(),
                status = RelationStatus.ACTIVE,
                terminationRequiresConfirmation = invitation.terminationRequiresConfirmation,
                terminationRequestedAt = null,
            )

            // A failed Result here leaves the invitation unchanged, shows the error and sends
            // InvitationAcceptFailed without throwing.
            val result = RelationRepository().store(relation)

            if (result.isFailure) {
                val message = result.exceptionOrNull()?.message ?: "Unknown error"
                showError(EdictaSeverity.ERROR, "dialog_error", message, "action_ok")
                BusinessResultEventBus.send(BusinessResultEvent.InvitationAcceptFailed)
            } else {
                // Mark invitation ACCEPTED
                val statusUpdated = InvitationRepository().setStatus(
                    invitationId,
                    InvitationStatus.ACCEPTED,
                )
                // At this point the relation is already stored; a false result returns normally
                // after the error and failure event, and the relation remains.
                if (!statusUpdated) {
                    showError(EdictaSeverity.ERROR, "dialog_error", "Unknown error", "action_ok")
                    BusinessResultEventBus.send(BusinessResultEvent.InvitationAcceptFailed)
                    return
                }

                // The acceptance message goes back to the invitation's sender, with keys chosen by
                // the current role as in the other methods.
                @Suppress("TooGenericExceptionCaught", "SwallowedException")
                try {
                    val repo = MessageRepository()
                    repo.createInviteMessageViaRpc(
                        rpc = "send_invite_or_application_message",
                        senderId = AppStore.requireProfile().id,
                        recipientId = invitation.senderId,
                        title = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                            "msg_invite_accept_subject" else "msg_application_accept_subject",
                        body = if (AppStore.requireProfile().role == AppRole.ACTIVE)
                            "msg_invite_accept_body" else "msg_application_accept_body",
                    )
                    println("###### Invitation accept message sent")
                } catch (e: Throwable) {
                    // Message sending failure should not block invitation acceptance
                    println("###### Invitation accept message failed: ${e.message}")
                    e.printStackTrace()
                }

                // Sent once the relation and the status are stored, even if the message failed.
                BusinessResultEventBus.send(BusinessResultEvent.InvitationAcceptSuccessful)
            }
        } catch (e: Throwable) {
            showError(EdictaSeverity.ERROR, "dialog_error", "info_invitation_accept_failed", "action_ok")
            BusinessResultEventBus.send(BusinessResultEvent.InvitationAcceptFailed)
            throw e
        }
    }

    /**
     * Has no catch, so an exception from the repository propagates without a failure event or
     * dialog; only a null code is reported as a failure.
     */
    suspend fun generateInvitationCode() {
        val code = InvitationRepository().generateInvitationCode()
        if (code != null) {
            BusinessResultEventBus.send(BusinessResultEvent.InvitationCodeGenerationSuccessful(code))
        } else {
            showError(EdictaSeverity.ERROR, "dialog_error", "Invitation Code generation failed", "action_ok")
            BusinessResultEventBus.send(BusinessResultEvent.InvitationCodeGenerationFailed)
        }
    }

    /**
     * A null result from the repository counts as failure and sends no dialog; any non-null value
     * is passed unchanged in the success event. Exceptions propagate without an event.
     */
    suspend fun redeemInvitationCode(code: String) {
        val success = InvitationRepository().redeemInvitationCode(code)
        if (success == null) {
            BusinessResultEventBus.send(BusinessResultEvent.InvitationCodeRedeemFailed)
        } else {
            BusinessResultEventBus.send(BusinessResultEvent.InvitationCodeRedeemSuccessful(success))
        }
    }
}
