/*
 * Describes an invitation between two profiles, with its subject, status and decision time; the
 * derived properties query AppStore on every access, so they follow the current profile and block
 * state.
 */
package com.ixdeno.edictacore.domain

import com.ixdeno.edictacore.app.AppStore
import java.util.UUID
import kotlin.time.Instant

data class Invitation(
    val id: UUID,
    val createdAt: Instant,
    val senderId: UUID,
    val senderName: String,
    val senderAvatarUrl: String?,
    val recipientId: UUID,
    val recipientName: String,
    val recipientAvatarUrl: String?,
    val subject: String,
    val body: String?,
    val status: InvitationStatus,
    val decidedAt: Instant?,
    val terminationRequiresConfirmation: Boolean,
) {
    /**
     * If the current profile sent the invitation, the counterpart is the recipient; otherwise it
     * is the sender.
     */
    val counterpartId: UUID
        get() = if (senderId == AppStore.requireProfile().id) recipientId else senderId

    val blockedByMe: Boolean
        get() = AppStore.isBlockedByMe(counterpartId)

    val blocked: Boolean
        get() = AppStore.isBlockedEitherWay(counterpartId)
}
