package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository
) {

    // Reconciles the task's existing, added and deleted photo URLs, uploads new local photos
    // and removes deleted ones, then returns the final list of photo URLs.
    suspend fun commitTaskPhotos(
        taskId: UUID,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>
    ): List<String> {
        val existing = existingPhotoUrls
            .map { it.trim() }
            .filter { it.isNotBlank() }
        val added = pendingAddedPhotoUrls
            .map { it.trim() }
            .filter { it.isNotBlank() }
        val deleted = pendingDeletedPhotoUrls
            .map { it.trim() }
            .filter { it.isNotBlank() }

        println("###### [PhotosUseCase] commitTaskPhotos(URL) taskId=$taskId added=${added.size} deleted=${deleted.size} existing=${existing.size}")

        // 1) Upload added files from local URL and append full resource URLs
        val reader = PlatformFileReader.shared
        val uploaded = mutableListOf<Attachment>()
        for (localPathOrUrl in added) {
            if (localPathOrUrl.startsWith("http://") || localPathOrUrl.startsWith("https://")) {
                // It's already a resource path, skip upload in this reconciliation step
                continue
            }
            // Uploads run one at a time before any delete, so an exception here stops the method
            // with earlier uploads already stored and no deletions made.
            val bytes = reader.readBytes(localPathOrUrl)
            val mime = reader.readMime(localPathOrUrl)
            val ext = reader.readFileExtension(localPathOrUrl)
            val att = attachmentRepository.addTaskPhoto(taskId, bytes, mime, ext)
            uploaded.add(att)
        }

        // 2) Delete requested
        for (pathOrUrl in deleted) {
            val raw = pathOrUrl.trim()
            if (raw.isNotBlank()) {
                attachmentRepository.deleteTaskPhoto(taskId, raw)
            }
        }

        // 3) Build final list: existing minus deleted, plus uploaded paths
        val deletedSet = deleted.toSet()
        // Matching is by exact trimmed string, so a deleted entry removes an existing one only if
        // both are written identically.
        val filteredExisting = existing.filter { it !in deletedSet }
        // Existing URLs keep their order ahead of new uploads. For example, existing [a, b],
        // deleted [b] and uploaded c give [a, c]. A later duplicate is dropped by distinct().
        val finalPaths = filteredExisting + uploaded.map { it.resourceUrl }
        return finalPaths
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }
}
