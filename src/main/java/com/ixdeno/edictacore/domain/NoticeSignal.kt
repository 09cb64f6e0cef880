package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant

/**
 * The caller's intent to notify [recipientId] about an event involving [senderId].
 */
data class NoticeSignal(
    val senderId: UUID,
    val recipientId: UUID,
    val title: String,
    val body: String? = null,
    val severity: NoticeSeverity = NoticeSeverity.DEFAULT,
    val type: NoticeSignalType? = null,
    val scheduledFor: Instant? = null,
)
