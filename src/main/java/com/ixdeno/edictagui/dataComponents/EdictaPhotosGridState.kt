package com.ixdeno.edictagui.dataComponents

/**
 * Holds the current state of the photos reflecting all added and deleted items.
 */
data class EdictaPhotosGridState(
    val existingPhotoUrls: List<String>,
    val pendingAddedPhotoUrls: List<String>,
    val pendingDeletedPhotoUrls: List<String>,
)
