package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

// Commits task proof photos: filters the pending photo URLs, uploads the local files as
// attachments, and returns the resulting distinct resource URLs.
class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository,
) {
    suspend fun commitTaskProofPhotos(
        taskId: UUID,
        pendingAddedPhotoUrls: List<String>,
    ): List<String> {
        // Trimming first lets the scheme check below match URLs with leading spaces.
        val added = pendingAddedPhotoUrls.mapNotNull { raw ->
            raw.trim().takeIf { it.isNotBlank() }
        }
        println("###### [PhotosUseCase] commitTaskProofPhotos(URL) taskId=$taskId added=${added.size}")

        // readBytes, readMime and readFileExtension come from the shared reader; files upload one
        // at a time, in list order.
        val uploads = PlatformFileReader.shared.run {
            added.mapNotNull { localFile ->
                if (localFile.startsWith("http://") || localFile.startsWith("https://")) {
                    // Remote URLs are skipped; only local files are uploaded.
                    null
                } else {
                    attachmentRepository.addTaskProofPhoto(
                        taskId,
                        readBytes(localFile),
                        readMime(localFile),
                        readFileExtension(localFile),
                    )
                }
            }
        }.map { it.resourceUrl }

        // Blank resource URLs are dropped and duplicates collapsed in first-seen order, so the
        // result can be shorter than the upload count.
        return uploads.mapNotNull { url ->
            url.trim().takeIf { it.isNotBlank() }
        }.distinct()
    }
}
