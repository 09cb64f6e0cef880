/*
 * Sealed set of proof-screen events, so a `when` over them can be exhaustive; Save and Cancel
 * carry no data.
 */
package com.ixdeno.edictagui.screen.punishmentProof

sealed interface PunishmentProofEvent {
    data class DescriptionChanged(val value: String) : PunishmentProofEvent
    data class PhotosGridChanged(
        val pendingAddedPhotoUrls: List<String>,
        val pendingDeletedPhotoUrls: List<String>,
    ) : PunishmentProofEvent
    object Save : PunishmentProofEvent
    object Cancel : PunishmentProofEvent
}
