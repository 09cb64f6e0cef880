/*
 * User actions that the avatar picker screen sends to its view model.
 */
package com.ixdeno.edictagui.screen.avatarPicker

sealed interface AvatarPickerEvent{
    data class AvatarSelected(val photoUrl: String): AvatarPickerEvent
    object Cancel: AvatarPickerEvent
}
