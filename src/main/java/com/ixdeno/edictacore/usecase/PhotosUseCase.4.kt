package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository
) {

    /**
     * Versión “por URL”: evita que el llamador tenga que leer bytes.
     *
     * existingPhotoUrls: URLs existentes
     * pendingAddedPhotoUrls: rutas locales a subir (las URLs http/https se ignoran)
     * pendingDeletedPhotoUrls: URLs a borrar
     *
     * Devuelve la lista final de photoUrls (URLs).
     */
    suspend fun commitRuleTemplatePhotos(
        ruleTemplateId: UUID,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>
    ): List<String> {
        // Trimming here lets the deleted-set match in step 3 ignore surrounding whitespace.
        val existing = existingPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        val added = pendingAddedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }
        val deleted = pendingDeletedPhotoUrls.map { it.trim() }.filter { it.isNotBlank() }

        println(
            "###### [PhotosUseCase] commitRuleTemplatePhotos(URL) " +
                "ruleTemplateId=$ruleTemplateId added=${added.size} deleted=${deleted.size} existing=${existing.size}"
        )

        val reader = PlatformFileReader.shared

        val uploaded = mutableListOf<Attachment>()

        // 1) Subir nuevas (leer el fichero local y subirlo)
        for (url in added) {
            // Remote URLs are neither uploaded nor added to the result, so one survives only if it
            // is also in existing.
            if (url.startsWith("http://") || url.startsWith("https://")) continue
            val bytes = reader.readBytes(url)
            val mime = reader.readMime(url)
            val ext = reader.readFileExtension(url)
            // Uploads run before any deletion, so a failing upload throws before anything is
            // deleted, and attachments already uploaded in this call are not returned.
            val attachment = attachmentRepository.addRuleTemplatePhoto(
                ruleTemplateId = ruleTemplateId,
                bytes = bytes,
                contentType = mime,
                fileExtension = ext
            )
            uploaded.add(attachment)
        }

        // 2) Borrar eliminadas
        for (url in deleted) {
            val trimmed = url.trim()
            if (trimmed.isBlank()) continue
            attachmentRepository.deleteRuleTemplatePhoto(
                ruleTemplateId = ruleTemplateId,
                photoUrl = trimmed
            )
        }

        // 3) URLs finales = existentes - borradas + nuevas
        val deletedSet = deleted.toSet()
        val kept = existing.filterNot { it in deletedSet }

        // Kept URLs come first, then new ones, and distinct keeps the first copy. E.g. existing
        // [a, b], deleted [b], uploaded [c] gives [a, c].
        return (kept + uploaded.map { it.resourceUrl })
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }

}
