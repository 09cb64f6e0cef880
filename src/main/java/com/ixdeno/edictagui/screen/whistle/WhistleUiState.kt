/*
 * Immutable whistle form state whose defaults describe a fresh form: localized subject, empty
 * body, no time or relation, sending disabled.
 */
package com.ixdeno.edictagui.screen.whistle

import com.ixdeno.edictagui.localization.T

import java.util.UUID

import kotlin.time.Instant

data class WhistleUiState(
    val subject: String = T { value_whistle },
    val body: String = "",
    val severity: String = "urgent",
    val nowOrLater: String = "now",
    val pointInTime: Instant? = null,
    val selectedRelation: UUID? = null,
    val canSend: Boolean = false,
)
