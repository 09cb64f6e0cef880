package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.MessageReadDto
import com.ixdeno.edictacore.data.dto.MessageRecipientStoreDto
import com.ixdeno.edictacore.data.dto.MessageSenderStoreDto
import com.ixdeno.edictacore.data.dto.MessageStoreDto
import com.ixdeno.edictacore.domain.Message
import com.ixdeno.edictacore.domain.MessageType
import kotlin.time.Instant

/**
 * Converts MessageReadDto (from API READ views)
 * -> Message (domain model)
 */

// ===========================================================================
// INCOMING MESSAGE (read view)
// ===========================================================================
fun MessageReadDto.toDomain(): Message {
    // Throws on malformed ids or timestamps; each nullable timestamp maps to null rather than
    // failing.
    val recipientName = recipient_name
    // Archive state is kept per side: sender and recipient each have their own archived_at.
    val arch = recipient_archived_at

    // An unknown type throws instead of falling back to a default; objectName is left empty, not
    // read from the DTO.
    return Message(
        id = uuidFrom(id),
        senderId = uuidFrom(sender_id),
        senderName = sender_name,

        recipientId = uuidFrom(recipient_id),
        recipientName = recipientName,

        type = MessageType.from(type) ?: error("Unknown MessageType: $type"),
        objectId = object_id?.let(::uuidFrom),
        objectName = "",

        subject = subject,
        body = body,

        hasAttachment = has_attachment,
        createdAt = Instant.parse(created_at),
        readAt = read_at?.let(Instant::parse),

        senderArchivedAt = sender_archived_at?.let(Instant::parse),

        recipientArchivedAt = arch?.let(Instant::parse)
    )
}



/**
 * StoreDto mapping (messages table)
 */
fun Message.toMessageDto(): MessageStoreDto =
    MessageStoreDto(
        id = id.toString(),
        sender_id = senderId.toString(),
        type = type.jsonValue,
        object_id = objectId?.toString(),
        subject = subject,
        body = body,
        has_attachment = hasAttachment || attachmentUrls.isNotEmpty(),
        created_at = createdAt.toString(),
        updated_at = createdAt.toString()
    )


/**
 * StoreDto mapping (message_sender table)
 */
fun Message.toMSenderDto(): MessageSenderStoreDto =
    MessageSenderStoreDto(
        id.toString(),
        senderId.toString(),
        null
    )




/**
 * StoreDto mapping (message_recipient table)
 * Allow null read_at when just ensuring the inbox row exists.
 */
fun Message.toRecipientDto(): MessageRecipientStoreDto =
    MessageRecipientStoreDto(
        message_id  = id.toString(),
        recipient_id = recipientId.toString(),
        read_at     = readAt?.toString(),
        archived_at = null
    )
