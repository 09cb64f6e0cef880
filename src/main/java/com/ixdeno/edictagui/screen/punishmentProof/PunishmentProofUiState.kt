/*
 * Immutable proof-screen state whose defaults describe an empty form that requires nothing and
 * cannot be saved, with a new random punishment id for each default construction.
 */
package com.ixdeno.edictagui.screen.punishmentProof

import java.util.UUID

data class PunishmentProofUiState(
    val punishmentId: UUID = UUID.randomUUID(),
    val requiresPhoto: Boolean = false,
    val requiresCode: Boolean = false,
    val proofCode: String? = null,
    val description: String = "",
    val existingPhotoUrls: List<String> = emptyList(),
    val pendingAddedPhotoUrls: List<String> = emptyList(),
    val pendingDeletedPhotoUrls: List<String> = emptyList(),
    val canSave: Boolean = false,
)
