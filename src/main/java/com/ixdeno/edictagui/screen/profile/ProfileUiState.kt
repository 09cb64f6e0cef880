package com.ixdeno.edictagui.screen.profile

import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID
import kotlin.time.Instant
import kotlinx.datetime.LocalDate

/**
 * Form state for the profile screen. Defaults describe a blank form in CREATE_ELEMENT mode with
 * saving disabled. sex, sexualPreference and role hold lowercase enum names.
 */
data class ProfileUiState(
    val handle: String = "",
    val displayName: String = "",
    val visible: Boolean = true,
    val terminateNeedsConfirmation: Boolean = false,
    val birthday: LocalDate? = null,
    val bio: String = "",
    val sex: String = "female",
    val sexualPreference: String = "straight",
    val role: String = "active",
    val canSave: Boolean = false,
    val showHandleAlreadyExistsWarning: Boolean = false,
    val email: String? = null,
    val emailVerifiedAt: Instant? = null,
    val modus: ScreenMode = ScreenMode.CREATE_ELEMENT,
    /**
     * Currently selected avatar. [AvatarRef.Existing] for a saved avatar loaded from the profile,
     * [AvatarRef.Local] for a locally picked image, `null` when no avatar is set.
     */
    val avatarRef: AvatarRef? = null,
    /** Photo [Attachment]s currently on the profile. */
    val existingPhotoAttachments: List<Attachment> = emptyList(),
    /** Local photos the user picked but hasn't saved yet. */
    val pendingAddedPhotos: List<PendingPhoto> = emptyList(),
    /** IDs of [existingPhotoAttachments] queued for deletion. */
    val pendingDeletedAttachmentIds: Set<UUID> = emptySet(),
    val photoUrls: List<String> = emptyList(),
) {
    /**
     * URL for rendering the avatar, or `null` when no avatar is set. [AvatarRef.Existing]
     * resolves through [existingPhotoAttachments] and yields `null` if its attachment is not
     * among them.
     */
    fun avatarModelUrl(): String? = when (val ref = avatarRef) {
        null -> null
        is AvatarRef.Local -> ref.localUri
        is AvatarRef.Existing -> existingPhotoAttachments.firstOrNull { it.id == ref.attachmentId }?.resourceUrl
    }

    companion object {
        /**
         * Existing avatar references resolve only through existingPhotoAttachments, which start
         * empty here, so avatarModelUrl() returns null until those attachments are filled in.
         * canSave starts true, unlike the blank default. Enum names are lowercased to match the
         * form of the string defaults, and a null bio becomes an empty string.
         */
        fun fromProfile(profile: Profile, modus: ScreenMode): ProfileUiState = ProfileUiState(
            handle = profile.handle,
            displayName = profile.displayName,
            visible = profile.openForPairing,
            terminateNeedsConfirmation = profile.requiresRelationTerminationConfirmation,
            birthday = profile.birthDay,
            bio = profile.bio ?: "",
            sex = profile.sex.name.lowercase(),
            sexualPreference = profile.sexualPreference.name.lowercase(),
            role = profile.role.name.lowercase(),
            canSave = true,
            email = profile.email,
            emailVerifiedAt = profile.emailVerifiedAt,
            modus = modus,
            avatarRef = profile.avatarAttachmentId?.let { AvatarRef.Existing(it) },
            existingPhotoAttachments = emptyList(),
            pendingAddedPhotos = emptyList(),
            pendingDeletedAttachmentIds = emptySet(),
            photoUrls = emptyList(),
        )
    }
}
