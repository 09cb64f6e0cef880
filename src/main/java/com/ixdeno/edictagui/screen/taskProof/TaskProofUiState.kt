/*
 * Immutable task proof screen state: proof requirements, text, and photo URLs split into existing,
 * pending added and pending deleted; defaults use a random taskId.
 */
package com.ixdeno.edictagui.screen.taskProof

import java.util.UUID

data class TaskProofUiState(
    val taskId: UUID = UUID.randomUUID(),
    val requiresPhoto: Boolean = false,
    val requiresCode: Boolean = false,
    val proofCode: String? = null,
    val description: String = "",
    val existingPhotoUrls: List<String> = emptyList(),
    val pendingAddedPhotoUrls: List<String> = emptyList(),
    val pendingDeletedPhotoUrls: List<String> = emptyList(),
    val canSave: Boolean = false,
)
