/*
 * Bundles two no-argument callbacks, one opening the gallery and one the camera.
 */
package com.ixdeno.edictagui.dataComponents

data class PhotoGridPickerCallbacks(
    val openGallery: () -> Unit,
    val openCamera: () -> Unit
)
