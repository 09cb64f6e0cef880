/*
 * Lists the actions a message editor can send: text edits to three fields, save, cancel, and
 * photo-grid changes.
 */
package com.ixdeno.edictagui.screen.message

sealed interface MessageEvent {
    data class RecipientChanged(val value: String) : MessageEvent
    data class SubjectChanged(val value: String) : MessageEvent
    data class BodyChanged(val value: String) : MessageEvent

    object Save : MessageEvent
    object Cancel : MessageEvent

    /**
     * Carries the photo URLs waiting to be added and those waiting to be deleted as two separate
     * lists.
     */
    data class PhotosGridChanged(val pendingAddedPhotoUrls: List<String>,val pendingDeletedPhotoUrls: List<String>) : MessageEvent
}
