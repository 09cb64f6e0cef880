package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository,
) {

    /**
     * Confirma fotos de prova de castigo usando do URL `file://` temporário.
     *
     * @param punishmentId UUID do castigo.
     * @param pendingAddedPhotoUrls Lista de URLs locais ou remotas pendentes de confirmação.
     * @return Lista de `resourceUrl` final das fotos salvas.
     */
    suspend fun commitPunishmentProofPhotos(
        punishmentId: UUID,
        pendingAddedPhotoUrls: List<String>,
    ): List<String> {
        // Trimming first keeps leading spaces from hiding an http prefix. Empty input means no
        // upload and an empty result.
        val addedPhotoUrls = pendingAddedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        println("###### [PhotosUseCase] commitPunishmentProofPhotos(URL) punishmentId=$punishmentId added=${addedPhotoUrls.size}")
        val fileReader = PlatformFileReader.shared

        // Uploads run one at a time. If a read or upload throws, the error propagates and this
        // method does not roll back earlier uploads.
        val newlyUploadedProofAttachments = addedPhotoUrls
            // URLs http/https são ignoradas; só referências locais são enviadas.
            .filterNot { raw -> raw.startsWith("http://") || raw.startsWith("https://") }
            .map { raw: String ->
                attachmentRepository.addPunishmentProofPhoto(
                    punishmentId = punishmentId,
                    imageBytes = fileReader.readBytes(raw),
                    mimeType = fileReader.readMime(raw),
                    fileExtension = fileReader.readFileExtension(raw)
                )
            }
            .map { it.resourceUrl }

        // Only newly uploaded photos are returned; remote URLs that were skipped never appear
        // here. Blank and repeated resource URLs are removed, keeping first-seen order.
        return newlyUploadedProofAttachments
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }

}
