/*
 * One event class per editable whistle field, each carrying the new value, plus a payload-free
 * send request.
 */
package com.ixdeno.edictagui.screen.whistle

import java.util.UUID
import kotlin.time.Instant

sealed interface WhistleEvent {
    data class PartnerChanged(
        val value: UUID,
    ) : WhistleEvent

    data class SubjectChanged(
        val value: String,
    ) : WhistleEvent

    data class BodyChanged(
        val value: String,
    ) : WhistleEvent

    data class NowOrLaterChanged(
        val value: String,
    ) : WhistleEvent

    data class PointInTimeChanged(
        val value: Instant?,
    ) : WhistleEvent

    data class SeverityChanged(
        val value: String,
    ) : WhistleEvent

    /**
     * Send carries no data, so one shared object serves every dispatch.
     */
    object Send : WhistleEvent
}
