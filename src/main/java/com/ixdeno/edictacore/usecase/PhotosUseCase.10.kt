package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository = AttachmentRepository()
) {
    // Normalises the existing, added and deleted photo URLs, uploads new local files,
    // removes deleted photos and returns the resulting list of photo URLs.
    suspend fun commitPunishmentTemplatePhotos(
        punishmentTemplateId: UUID,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>
    ): List<String> {
        // Trimming all three lists first lets the deleted-set match compare exact strings.
        val existing = existingPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        val added = pendingAddedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        val deleted = pendingDeletedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }

        println(
            "###### [PhotosUseCase] commitPunishmentTemplatePhotos(URL) " +
                "punishmentTemplateId=$punishmentTemplateId added=${added.size} deleted=${deleted.size} existing=${existing.size}"
        )

        val fileReader = PlatformFileReader.shared

        val attachments: MutableList<Attachment> = mutableListOf()
        // Added http(s) URLs are neither uploaded nor added to the result; they appear only if
        // also in existing.
        for (localUrl in added) {
            // Remote URLs are already uploaded; only local files are read and uploaded.
            if (localUrl.startsWith("http://") || localUrl.startsWith("https://")) continue

            val bytes = fileReader.readBytes(localUrl)
            val mime = fileReader.readMime(localUrl)
            val ext = fileReader.readFileExtension(localUrl)
            attachments.add(
                attachmentRepository.addPunishmentTemplatePhoto(
                    punishmentTemplateId = punishmentTemplateId,
                    bytes = bytes,
                    mime = mime,
                    fileExtension = ext
                )
            )
        }

        // Deletes start only after every upload has returned, so an exception from an upload
        // leaves all photos undeleted.
        for (remoteUrl in deleted) {
            val trimmed = remoteUrl.trim()
            if (trimmed.isBlank()) continue
            attachmentRepository.deletePunishmentTemplatePhoto(
                punishmentTemplateId = punishmentTemplateId,
                attachmentPublicUrl = trimmed
            )
        }

        val deletedSet = deleted.toSet()
        val keptExisting = existing.filter { it !in deletedSet }
        val newRemote = attachments.map { it.resourceUrl }
        // Result keeps existing order, then new uploads; trimming, blank removal and distinct drop
        // repeats, first occurrence wins. Example: existing [a, b], deleted [b], uploaded [c, a]
        // gives [a, c].
        return (keptExisting + newRemote)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }
}
