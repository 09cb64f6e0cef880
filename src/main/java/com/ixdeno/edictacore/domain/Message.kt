/*
 * Models one message between two users as a syncable entity whose read and archive timestamps can
 * change after creation. Counterpart and block status are recomputed on each access from the
 * current profile in AppStore, and markAsRead reports its change through onChanged.
 */
package com.ixdeno.edictacore.domain

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.sync.SyncState
import com.ixdeno.edictacore.data.sync.SyncableEntity
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.Transient

data class Message(
    override val id: UUID,
    val senderId: UUID,
    val senderName: String,
    val recipientId: UUID,
    val recipientName: String,
    val type: MessageType,
    val objectId: UUID?,
    val objectName: String?,
    val subject: String,
    val body: String?,
    val hasAttachment: Boolean,
    val attachmentUrls: List<String> = emptyList(),
    val createdAt: Instant,
    var readAt: Instant?,
    var senderArchivedAt: Instant?,
    var recipientArchivedAt: Instant?,
    override var syncState: SyncState = SyncState.SYNCED,
) : SyncableEntity {
    /**
     * Excluded from serialization; markAsRead invokes it after setting readAt.
     */
    @Transient
    override var onChanged: (() -> Unit)? = null

    val counterpartId: UUID
        get() {
            val me = AppStore.requireProfile().id
            return if (senderId == me) recipientId else senderId
        }

    /** Whether the counterpart is blocked by me. */
    val blockedByMe: Boolean get() = AppStore.isBlockedByMe(counterpartId)

    /** Either party has blocked the other. */
    val blocked: Boolean get() = AppStore.isBlockedEitherWay(counterpartId)

    fun markAsRead() {
        // Only the first read is stamped; later calls neither move readAt nor fire onChanged.
        if (readAt == null) {
            readAt = Clock.System.now()
            onChanged?.invoke()
        }
    }
}
