/*
 * Picks an edit mode from the punishment's status and asks navigation to open the punishment
 * screen in that mode.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.data.repository.PunishmentRepository
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentStatus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

internal suspend fun editPunishment(
    event: PunishmentsEvent,
    model: PunishmentsViewModel
){
    event as PunishmentsEvent.EditPunishment
    val punishmentId = event.punishmentId

    // Any repository failure becomes null, so the lookup falls back to the loaded list instead of
    // aborting.
    val punishment: Punishment? = try {
        PunishmentRepository().get(punishmentId)
    }
    catch (e: Exception) {
        null
    }

    // Fall back to the already loaded list when the repository gives no status
    val status = punishment?.status
        ?: model.uiState.value.punishments.find { it.id == punishmentId }?.status

    // If neither source has the punishment, status is null and the screen opens in EDIT_ELEMENT.
    val showDraft = status == PunishmentStatus.DRAFT
    val targetMode = if (showDraft) ScreenMode.EDIT_DRAFT else ScreenMode.EDIT_ELEMENT

    NavigationEventBus.send(
        NavigationEvent.ShowPunishmentScreen(targetMode, punishmentId)
    )
}
