/*
 * Holds everything the task screen shows as one immutable value: text, start and repeat settings,
 * photo lists and flags. The defaults describe a new element in create mode with saving disabled.
 */
package com.ixdeno.edictagui.screen.task

import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Instant

/**
 * Each instance built without a relationId gets a new random UUID, so two default states are never
 * equal. copy() keeps the current relationId.
 */
data class TaskUiState(
    val mode: ScreenMode = ScreenMode.CREATE_ELEMENT,
    val relationId: UUID? = UUID.randomUUID(),
    val subject: String = "",
    val body: String = "",
    val startAfterSeen: Boolean = false,
    val maxDuration: Duration? = null,
    val visibilityUntilStart: String = "invisible",
    val startAt: Instant? = null,
    val startEnd: Instant? = null,
    val repetitions: Int = 1,
    val startRandom: Boolean = false,
    val repeatType: String = "none",
    val interval: Int = 1,
    val weekDays: List<Int> = emptyList(),
    val monthDay: Int = 1,
    val existingPhotoUrls: List<String> = emptyList(),
    val pendingAddedPhotoUrls: List<String> = emptyList(),
    val pendingDeletedPhotoUrls: List<String> = emptyList(),
    val isPublished: Boolean = false,
    val requiresPhoto: Boolean = false,
    val requiresCode: Boolean = false,
    val categoryId: UUID? = null,
    val canSave: Boolean = false
)
