package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository = AttachmentRepository()
) {
    // Commits a profile's photo changes: stores the newly added photos, removes the deleted ones,
    // then returns the kept photos followed by the added ones.
    suspend fun commitProfilePhotos(
        profileId: UUID,
        addedPhotoUris: List<String>,
        deletedAttachmentIds: Set<UUID>,
        existingPhotoAttachments: List<Attachment>
    ): List<Attachment> {
        println("###### [PhotosUseCase] commitProfilePhotos profileId=$profileId added=${addedPhotoUris.size} deleted=${deletedAttachmentIds.size} existing=${existingPhotoAttachments.size}")
        val files = PlatformFileReader.shared
        // Deleted ids that match no existing attachment are ignored.
        val toDelete = existingPhotoAttachments.filter { it.id in deletedAttachmentIds }
        val kept = existingPhotoAttachments.filter { it.id !in deletedAttachmentIds }
        val newAttachments = addedPhotoUris.mapNotNull { path ->
            val trimmed = path.trim()
            // Blank or whitespace-only paths are skipped without any read, while a duplicated path
            // is stored once per occurrence.
            if (trimmed.isBlank()) return@mapNotNull null
            val bytes = files.readBytes(trimmed)
            val mime = files.readMime(trimmed)
            val ext = files.readFileExtension(trimmed)
            attachmentRepository.addProfilePhoto(profileId, bytes, mime, ext)
        }
        // Deletions run only after every add has returned, so an add that throws leaves all
        // existing photos undeleted.
        toDelete.forEach { attachmentRepository.deleteProfilePhoto(profileId, it) }
        return kept + newAttachments
    }
}
