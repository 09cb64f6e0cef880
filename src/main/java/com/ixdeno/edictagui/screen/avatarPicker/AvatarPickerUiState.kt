package com.ixdeno.edictagui.screen.avatarPicker

import com.ixdeno.edictacore.domain.Attachment

/**
 * State of the avatar picker screen: existing photo attachments, the photo URLs to choose from,
 * and a mapping from URL to attachment id.
 */
data class AvatarPickerUiState(
    val existingPhotoAttachments: List<Attachment> = emptyList(),
    val photoUrls: List<String> = emptyList(),
    val urlToAttachmentId: Map<String, String> = emptyMap()
)
