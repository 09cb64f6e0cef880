/*
 * One-shot commands naming which media picker, camera or gallery, to open.
 */
package com.ixdeno.edictagui.screen.profile

sealed interface ProfileUiEffect {
    data object LaunchCameraPicker : ProfileUiEffect
    data object LaunchGalleryPicker : ProfileUiEffect
}
