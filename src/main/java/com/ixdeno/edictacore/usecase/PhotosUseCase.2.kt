package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

// Commits a message's photo list: trims and filters the existing, added and
// deleted URLs, uploads new local photos as attachments, removes deleted
// attachments, and returns the merged list of photo URLs.
class PhotosUseCase(private val attachmentRepository: AttachmentRepository) {

    suspend fun commitMessagePhotos(
        messageId: UUID,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>,
    ): List<String> {
        val cleanExisting = existingPhotoUrls
            .map { it.trim() }
            .filter { it.isNotBlank() }
        val cleanAdded = pendingAddedPhotoUrls
            .map { it.trim() }
            .filter { it.isNotBlank() }
        val cleanDeleted = pendingDeletedPhotoUrls
            .map { it.trim() }
            .filter { it.isNotBlank() }

        println(
            "###### [PhotosUseCase] commitMessagePhotos(URL) messageId=$messageId " +
                "added=${cleanAdded.size} deleted=${cleanDeleted.size} existing=${cleanExisting.size}",
        )

        val reader = PlatformFileReader.shared
        val uploaded = mutableListOf<Attachment>()

        // Only local files are uploaded; remote URLs are already stored.
        for (url in cleanAdded) {
            // A remote URL in the added list is neither uploaded nor returned unless it is also in
            // the existing list.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                val data = reader.readBytes(url)
                val mime = reader.readMime(url)
                val ext = reader.readFileExtension(url)
                uploaded += attachmentRepository.addMessageAttachment(
                    messageId,
                    data,
                    mime,
                    ext,
                )
            }
        }

        // Deletes run only after every upload succeeds. A failed upload throws before any
        // attachment is removed.
        for (resourceUrl in cleanDeleted) {
            attachmentRepository.deleteMessageAttachment(messageId, resourceUrl)
        }

        // Matching is exact on trimmed strings.
        val deletedSet = cleanDeleted.toSet()
        val remainingExisting = cleanExisting.filter { it !in deletedSet }
        val uploadedUrls = uploaded.map { it.resourceUrl }

        // Existing URLs come first, then uploaded ones, and distinct keeps the first copy, so
        // existing [a, b] with deleted [b] and uploaded [c] gives [a, c].
        return (remainingExisting + uploadedUrls)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }

}
