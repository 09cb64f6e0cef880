/*
 * Defines the closed set of user actions the punishment screen can emit. Each field edit is a data
 * class carrying that field's new value. Suggest, cancel, save and update commands are data-free
 * singletons.
 */
package com.ixdeno.edictagui.screen.punishment

import java.util.UUID
import kotlin.time.Instant

/**
 * Being sealed, a when over these events can be exhaustive without an else branch.
 */
sealed interface PunishmentEvent {
    data class SubjectChanged(val value: String): PunishmentEvent
    data class RepetitionsChanged(val value: Int): PunishmentEvent
    data class BodyChanged(val value: String): PunishmentEvent
    data class CategoryChanged(val value: UUID?): PunishmentEvent
    data class IsPublishedChanged(val value: Boolean): PunishmentEvent

    data class VisibilityUntilStartChanged(val value: String): PunishmentEvent
    data class StartAtChanged(val value: Instant?): PunishmentEvent
    data class StartEndChanged(val value: Instant?): PunishmentEvent
    data class StartRandomChanged(val value: Boolean): PunishmentEvent

    data class RequiresPhotoChanged(val value: Boolean): PunishmentEvent
    data class RequiresCodeChanged(val value: Boolean): PunishmentEvent

    /**
     * Both pending lists travel in one event, so added and deleted photo URLs are reported
     * together.
     */
    data class PhotosGridChanged(
        val pendingAddedPhotoUrls: List<String>,
        val pendingDeletedPhotoUrls: List<String>,
    ): PunishmentEvent

    object Suggest: PunishmentEvent
    object Cancel: PunishmentEvent
    object SavePunishment: PunishmentEvent
    object SaveTemplate: PunishmentEvent
    object UpdateSuggestion: PunishmentEvent
    object UpdatePunishment: PunishmentEvent
    object UpdateTemplate: PunishmentEvent
}
