/*
 * Pairs a temporary identifier with a local URI string for one photo.
 */
package com.ixdeno.edictagui.dataComponents

data class PendingPhoto(
    val tempId: String,
    val localUri: String
)
