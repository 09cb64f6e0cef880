/*
 * Converts invitations from the read view, which includes sender and recipient names, to the
 * domain model. It also converts them back to a store DTO that keeps only ids, content, status and
 * timestamps.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.InvitationDto
import com.ixdeno.edictacore.data.dto.InvitationReadDto
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictacore.domain.InvitationStatus
import kotlin.time.Instant

fun InvitationReadDto.toDomain(): Invitation {
    val uuid = uuidFrom(id)
    val time = Instant.parse(created_at)

    val senderUuid = uuidFrom(sender_id)
    val senderName = sender_name
    // Avatar URLs are never read from the DTO; both are always null.
    val senderAvatar = null

    val recipientUuid = uuidFrom(recipient_id)
    val recipientName = recipient_name
    val recipientAvatar = null

    // Status is upper-cased before valueOf, so "pending" maps to PENDING, and a value with no
    // matching constant throws IllegalArgumentException; decided_at stays null until it is set.
    return Invitation(
        id = uuid,
        createdAt = time,
        senderId = senderUuid,
        senderName = senderName,
        senderAvatarUrl = senderAvatar,
        recipientId = recipientUuid,
        recipientName = recipientName,
        recipientAvatarUrl = recipientAvatar,
        subject = subject,
        body = body,
        status = InvitationStatus.valueOf(status.uppercase()),
        decidedAt = decided_at?.let(Instant::parse),
        terminationRequiresConfirmation = termination_requires_confirmation
    )
}

fun Invitation.toDto(): InvitationDto {
    return InvitationDto(
        id = id.toString(),
        created_at = createdAt.toString(),
        sender_id = senderId.toString(),
        recipient_id = recipientId.toString(),
        subject = subject,
        body = body,
        status = status.name.lowercase(),
        decided_at = decidedAt?.toString(),
        termination_requires_confirmation = terminationRequiresConfirmation
    )
}
