/*
 * Maps each profile UI effect to the media picker call that opens the gallery or the camera.
 */
package com.ixdeno.edictagui.screen.profile

import com.ixdeno.edictacore.media.PlatformMediaPicker

import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives [ProfileUiEffect]s emitted by [ProfileViewModel] and launches the appropriate
 * [PlatformMediaPicker] method.
 */
class ProfileEffectCollector(
    private val mediaPicker: PlatformMediaPicker,
) : FlowCollector<ProfileUiEffect> {

    override suspend fun emit(value: ProfileUiEffect) {
        // Exhaustive over the sealed effect type, so a new effect must be mapped here to compile.
        when (value) {
            ProfileUiEffect.LaunchGalleryPicker -> mediaPicker.launchGallery()
            ProfileUiEffect.LaunchCameraPicker -> mediaPicker.launchCamera()
        }
    }
}
