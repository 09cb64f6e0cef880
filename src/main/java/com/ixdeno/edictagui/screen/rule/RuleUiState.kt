/*
 * Immutable snapshot of the rule editor's fields, with defaults that describe a blank rule in
 * create mode; being a data class, updated states come from copy().
 */
package com.ixdeno.edictagui.screen.rule

import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Instant

data class RuleUiState(
    val mode: ScreenMode = ScreenMode.CREATE_ELEMENT,
    val relationId: UUID? = UUID.randomUUID(),
    val subject: String = "",
    val body: String = "",
    val maxDuration: Duration? = null,
    val visibilityUntilStart: String = "invisible",
    val startAfterSeen: Boolean = false,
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
    val isActivated: Boolean = true,
    val requiresPhoto: Boolean = false,
    val requiresCode: Boolean = false,
    val categoryId: UUID? = null,
    val canSave: Boolean = false
)
