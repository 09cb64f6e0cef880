package com.ixdeno.edictagui.screen.profile

/**
 * A photo identified by a temporary id and a device-local URI.
 */
data class PendingPhoto(
    val tempId: String,
    val localUri: String
)
