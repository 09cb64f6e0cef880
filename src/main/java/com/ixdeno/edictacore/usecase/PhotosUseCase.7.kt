package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.UUID

// The suspending commitTaskTemplatePhotos function normalises the photo URL lists, uploads
// new local photos, deletes removed ones and returns the merged list of photo URLs.
class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository
) {
    
    suspend fun commitTaskTemplatePhotos(
        taskTemplateId: UUID,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>
    ): List<String> {
        // Trimming all three lists lets deleted entries match existing ones despite surrounding
        // whitespace.
        val existing = existingPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        val pendingAdded = pendingAddedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        val pendingDeleted = pendingDeletedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }

        println(
            "###### [PhotosUseCase] commitTaskTemplatePhotos(URL) " +
                "taskTemplateId=$taskTemplateId added=${pendingAdded.size} deleted=${pendingDeleted.size} existing=${existing.size}"
        )

        val reader = PlatformFileReader.shared
        val createdResources = mutableListOf<Attachment>()
        // 1) Upload "added" photos that are not http(s) URLs
        for (localUrl in pendingAdded) {
            if (!(localUrl.startsWith("http://") || localUrl.startsWith("https://"))) {
                val bytes = reader.readBytes(localUrl)
                val mime = reader.readMime(localUrl)
                val fileExtension = reader.readFileExtension(localUrl)
                // Uploads run before any deletion, so if one throws, earlier uploads stay stored
                // and no deletions are attempted.
                val att = attachmentRepository.addTaskTemplatePhoto(
                    taskTemplateId = taskTemplateId,
                    bytes = bytes,
                    mimeType = mime,
                    fileExtension = fileExtension
                )
                createdResources.add(att)
            }
        }

        // 2) Delete "pending deleted" photos
        for (remoteUrl in pendingDeleted) {
            val u = remoteUrl.trim()
            if (u.isNotBlank()) {
                attachmentRepository.deleteTaskTemplatePhoto(taskTemplateId, u)
            }
        }

        // 3) Merge final list: existing - deleted + created
        val deletedSet = pendingDeleted.toSet()
        val keptExisting = existing.filterNot { deletedSet.contains(it) }
        // Kept existing URLs come first, then created ones in upload order. For existing [a, b],
        // deleted [b], created [c, a], merged is [a, c, a].
        val merged = keptExisting + createdResources.map { it.resourceUrl }

        // Deduplicate + trim
        val seen = LinkedHashSet<String>()
        val result = ArrayList<String>(merged.size)
        for (u in merged) {
            val s = u.trim()
            // The first occurrence wins, so [a, c, a] becomes [a, c].
            if (s.isNotBlank() && seen.add(s)) result.add(s)
        }

        return result
    }
}
