package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID

class PhotosUseCase(
    private val attachmentRepository: AttachmentRepository,
) {

    /**
     * Persiste las fotos pendientes de una regla: fotos que aún no están en Storage.
     *
     * Consideramos una URL como "ya en Storage" cuando empieza por http/https.
     * Cualquier otra cosa (rutas file://, content://, rutas locales de iOS, etc.) se trata como pendiente.
     */
    suspend fun commitRulePhotos(
        ruleId: UUID,
        existingPhotoUrls: List<String>,
        pendingAddedPhotoUrls: List<String>,
        pendingDeletedPhotoUrls: List<String>,
    ): List<String> {
        // Because the URLs are trimmed here, the delete filter below matches on trimmed values,
        // and blank entries never reach the repository.
        val existing = existingPhotoUrls.mapNotNull { it.trim().takeIf(String::isNotBlank) }
        val added = pendingAddedPhotoUrls.mapNotNull { it.trim().takeIf(String::isNotBlank) }
        val deleted = pendingDeletedPhotoUrls.mapNotNull { it.trim().takeIf(String::isNotBlank) }

        println("###### [PhotosUseCase] commitRulePhotos(URL) ruleId=$ruleId added=${added.size} deleted=${deleted.size} existing=${existing.size}")

        val reader = PlatformFileReader.shared

        // 0) Subir añadidas (solo si NO son ya http)
        val uploaded = buildList {
            // Http(s) refs in the added list are neither uploaded nor returned.
            added.forEach { ref ->
                if (ref.startsWith("http://") || ref.startsWith("https://")) return@forEach
                val bytes = reader.readBytes(ref)
                val mime = reader.readMime(ref)
                val ext = reader.readFileExtension(ref)

                // Uploads run one at a time. If one throws, the earlier uploads stay stored and
                // none of the deletions below run.
                val attachment = attachmentRepository.addRulePhoto(
                    ruleId = ruleId,
                    bytes = bytes,
                    mimeType = mime,
                    fileExtension = ext,
                )
                add(attachment)
            }
        }

        // 1) Borrar eliminadas
        deleted.forEach { url ->
            val u = url.trim()
            if (u.isBlank()) return@forEach
            attachmentRepository.deleteRulePhoto(ruleId, u)
        }

        // 2) Base existing + uploaded, menos deleted
        val base = existing
            .filterNot { deleted.toSet().contains(it) }
            .plus(uploaded.map { it.resourceUrl })

        // 3) Dedup trim
        val seen = LinkedHashSet<String>()
        // Existing URLs come before uploaded ones, and the set keeps the first copy of each, so
        // the order is kept while duplicates are dropped.
        return base.mapNotNull { u ->
            val t = u.trim()
            if (t.isNotBlank() && seen.add(t)) t else null
        }
    }

}
