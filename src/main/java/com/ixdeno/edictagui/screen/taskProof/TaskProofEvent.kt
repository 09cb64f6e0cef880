/*
 * Sealed set of task proof events: a new description, the photo grid's pending added and deleted
 * URLs, and save or cancel.
 */
package com.ixdeno.edictagui.screen.taskProof

sealed interface TaskProofEvent {

    // Other data
    data class DescriptionChanged(val value: String) : TaskProofEvent

    // Photos
    data class PhotosGridChanged(
        val pendingAddedPhotoUrls: List<String>,
        val pendingDeletedPhotoUrls: List<String>
    ) : TaskProofEvent

    // Result
    object Save : TaskProofEvent
    object Cancel : TaskProofEvent
}
