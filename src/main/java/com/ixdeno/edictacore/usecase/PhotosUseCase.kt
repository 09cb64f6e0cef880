package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.media.PlatformFileReader
import java.util.UUID
import java.util.ArrayList
import java.util.LinkedHashSet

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

    // Commits a message's photo list: trims and filters the existing, added and
    // deleted URLs, uploads new local photos as attachments, removes deleted
    // attachments, and returns the merged list of photo URLs.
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
                    mime = mime,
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
                templateId = ruleTemplateId,
                bytes = bytes,
                mime = mime,
                fileExtension = ext
            )
            uploaded.add(attachment)
        }

        // 2) Borrar eliminadas
        for (url in deleted) {
            val trimmed = url.trim()
            if (trimmed.isBlank()) continue
            attachmentRepository.deleteRuleTemplatePhoto(
                templateId = ruleTemplateId,
                resourceUrl = trimmed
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

    // Commits task proof photos: filters the pending photo URLs, uploads the local files as
    // attachments, and returns the resulting distinct resource URLs.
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

    // The suspending commitTaskTemplatePhotos function normalises the photo URL lists, uploads
    // new local photos, deletes removed ones and returns the merged list of photo URLs.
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
                    templateId = taskTemplateId,
                    bytes = bytes,
                    mime = mime,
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
                    bytes = fileReader.readBytes(raw),
                    mime = fileReader.readMime(raw),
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
                    templateId = punishmentTemplateId,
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
                templateId = punishmentTemplateId,
                resourceUrl = trimmed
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
