/*
 * Holds an immutable snapshot of the punishment form, with defaults for a new entry, and is
 * updated by copying. Photo URLs are kept in three lists: those already stored, those pending
 * addition and those pending deletion.
 */
package com.ixdeno.edictagui.screen.punishment

import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * The opt-in is needed because kotlin.time.Instant is experimental. Each default-built instance
 * gets a fresh random relationId, while copy() carries the current one over.
 */
data class PunishmentUiState @OptIn(ExperimentalTime::class) constructor(
    val mode: ScreenMode = ScreenMode.CREATE_ELEMENT,
    val relationId: UUID? = UUID.randomUUID(),
    val subject: String = "",
    val body: String = "",
    val visibilityUntilStart: String = "invisible",
    val existingPhotoUrls: List<String> = emptyList(),
    val pendingAddedPhotoUrls: List<String> = emptyList(),
    val pendingDeletedPhotoUrls: List<String> = emptyList(),
    val startAt: Instant? = null,
    val startEnd: Instant? = null,
    val repetitions: Int = 1,
    val startRandom: Boolean = false,
    val isPublished: Boolean = false,
    val requiresPhoto: Boolean = false,
    val requiresCode: Boolean = false,
    val categoryId: UUID? = null,
    val canSave: Boolean = false
)
