package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository
) {
    // Commits the photos of a punishment: normalises the existing, added and deleted photo URLs,
    // uploads new local photos, removes deleted ones and returns the resulting list of photo URLs.
    suspend fun commitPunishmentPhotos(
        punishmentId: UUID,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>
    ): List<String> {
        val normalizedExisting = existingPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        val normalizedAdded = pendingAddedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        val normalizedDeleted = pendingDeletedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }

        println("###### [PhotosUseCase] commitPunishmentPhotos(URL) punishmentId=$punishmentId added=${normalizedAdded.size} deleted=${normalizedDeleted.size} existing=${normalizedExisting.size}")

        val reader = PlatformFileReader.shared

        // Sube solo fotos locales pendientes y descarta URLs remotas.
        val createdAttachments = normalizedAdded
            .filterNot { it.startsWith("http://") || it.startsWith("https://") }
            .map { localUrl ->
                val bytes = reader.readBytes(localUrl)
                val mime = reader.readMime(localUrl)
                val ext = reader.readFileExtension(localUrl)
                attachmentRepository.addPunishmentPhoto(
                    punishmentId,
                    bytes,
                    mime,
                    ext
                )
            }

        // Deletes run only after every upload succeeds, so a failed upload throws before any photo
        // is removed.
        normalizedDeleted.forEach { remoteUrl ->
            if (remoteUrl.isBlank()) return@forEach
            attachmentRepository.deletePunishmentPhoto(punishmentId, remoteUrl)
        }

        val deletedSet = normalizedDeleted.toSet()
        // Matching uses the trimmed strings exactly, so URLs differing only in surrounding spaces
        // still match.
        val retained = normalizedExisting.filterNot { it in deletedSet }

        // Order is kept existing URLs first, then new uploads; distinct keeps the first copy.
        // Example: existing [a, b], deleted [b], upload c gives [a, c]. Added remote URLs appear
        // only if already in existing.
        return (retained + createdAttachments.map { it.resourceUrl })
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }

}
