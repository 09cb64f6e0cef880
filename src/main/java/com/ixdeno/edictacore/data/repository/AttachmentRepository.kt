/*
 * Uploads file bytes to Supabase Storage and keeps a matching metadata row in a per-owner REST
 * table, then reads, copies and deletes those file-and-row pairs. Every owner-aware method goes
 * through mappingFor, which gives an AttachmentOwnerType its table, foreign-key column and storage
 * folder prefix. The usual add path runs in order: storeBytesForOwner uploads under a fresh UUID
 * and builds an Attachment, storeAttachmentForOwner inserts the row, requireStored deletes the
 * uploaded object if that insert failed, and get reads the row back. Deletes remove the row first
 * and the storage object second. The class keeps no mutable state, and all requests go through the
 * SupabaseHttpClient object.
 */
package com.ixdeno.edictacore.data.repository

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.AttachmentReadDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.supabase.SupabaseClient
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import java.util.UUID
import kotlin.time.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Repository for managing file attachments in Supabase Storage.
 */
class AttachmentRepository {
    /**
     * Where one owner type lives: restPath is the PostgREST table endpoint, ownerFkColumn is the
     * column holding the owner's id in that table, and storagePrefix is the first folder of the
     * object path inside the bucket.
     */
    private data class OwnerMapping(
        val restPath: String,
        val ownerFkColumn: String,
        val storagePrefix: String
    )

    /**
     * The when is exhaustive over the enum, so a new owner type fails to compile until it gets a
     * mapping here. Assignment and proof types share their fk column and storage prefix and differ
     * only in table; the "assignment" or "proof" subfolder from the callers keeps their files
     * apart, e.g. tasks/<taskId>/proof/<id>.jpg.
     */
    private fun mappingFor(ownerType: AttachmentOwnerType): OwnerMapping = when (ownerType) {
        AttachmentOwnerType.PROFILE -> OwnerMapping("/rest/v1/profile_attachment", "profile_id", "profiles")
        AttachmentOwnerType.MESSAGE -> OwnerMapping("/rest/v1/message_attachment", "message_id", "messages")
        AttachmentOwnerType.RULE -> OwnerMapping("/rest/v1/rule_attachments", "rule_id", "rules")
        AttachmentOwnerType.TASK_ASSIGNMENT -> OwnerMapping("/rest/v1/task_assignment_attachment", "task_id", "tasks")
        AttachmentOwnerType.TASK_PROOF -> OwnerMapping("/rest/v1/task_proof_attachment", "task_id", "tasks")
        AttachmentOwnerType.PUNISHMENT_ASSIGNMENT -> OwnerMapping("/rest/v1/punishment_assignment_attachment", "punishment_id", "punishments")
        AttachmentOwnerType.PUNISHMENT_PROOF -> OwnerMapping("/rest/v1/punishment_proof_attachment", "punishment_id", "punishments")
        AttachmentOwnerType.RULETEMPLATE -> OwnerMapping("/rest/v1/rule_template_attachment", "rule_template_id", "rule_templates")
        AttachmentOwnerType.TASKTEMPLATE -> OwnerMapping("/rest/v1/task_template_attachment", "task_template_id", "task_templates")
        AttachmentOwnerType.PUNISHMENTTEMPLATE -> OwnerMapping("/rest/v1/punishment_template_attachment", "punishment_template_id", "punishment_templates")
    }

    /**
     * Builds a PostgREST "in" filter value: two ids a and b give "in.(a,b)". An empty list would
     * give "in.()", so getByOwners returns before calling this with no ids.
     */
    private fun buildInFilter(ids: List<UUID>): String = ids.joinToString(prefix = "in.(", postfix = ")", separator = ",") { it.toString() }


    /**
     * Retrieves an attachment by its unique ID.
     * @param attachmentId The UUID of the attachment.
     * @param ownerType The type of owner entity, whose table is searched.
     * @return The corresponding Attachment domain model, or null if not found.
     */
    suspend fun get(
        attachmentId: UUID,
        ownerType: AttachmentOwnerType = AttachmentOwnerType.PROFILE
    ): Attachment? {
        println("###### AttachmentRepository.get")
        val client: SupabaseClient = SupabaseHttpClient
        // PostgREST filter syntax: "eq.<id>" matches the id column exactly, and limit=1 caps the
        // response at one row.
        val params = mapOf(
            "select" to "*",
            "id" to "eq.$attachmentId",
            "limit" to "1"
        )
        // The lookup runs against the owner type's table, and only the first matching row is used.
        val dtos: List<AttachmentReadDto> = client.get(mappingFor(ownerType).restPath, params = params).body()
        // An empty array, meaning no row with that id in the chosen table, gives null.
        return dtos.firstOrNull()?.toDomain()
    }

    /**
     * A successful Result passes through untouched. On failure the just-uploaded storage object is
     * deleted and the original error is rethrown. The delete is wrapped in runCatching so a failed
     * cleanup cannot replace the insert error the caller sees.
     */
    private suspend fun requireStored(attachment: Attachment, stored: Result<HttpResponse>) {
        stored.onFailure { error ->
            runCatching { SupabaseHttpClient.delete("/storage/v1/object/${attachment.bucket}/${attachment.path}") }
            throw error
        }
    }

    /**
     * Retrieves all attachments associated with a specific owner.
     * @param ownerType The type of owner entity.
     * @param ownerId The UUID of the owner entity.
     * @return A list of attachments belonging to the owner.
     */
    suspend fun getByOwner(
        ownerType: AttachmentOwnerType,
        ownerId: UUID
    ): List<Attachment> {
        // Rows are filtered by the owner's fk column, e.g. rule_id=eq.<ruleId> for RULE, and come
        // back newest first by created_at.
        val mapping = mappingFor(ownerType)
        println("###### AttachmentRepository.getByOwner ownerType=$ownerType restPath=${mapping.restPath} fk=${mapping.ownerFkColumn} ownerId=$ownerId")
        val client: SupabaseClient = SupabaseHttpClient
        val params = mapOf(
            "select" to "*",
            mapping.ownerFkColumn to "eq.$ownerId",
            "order" to "created_at.desc"
        )
        // The response body is decoded straight into DTOs and mapped one by one; an owner with no
        // rows gives an empty list.
        val list: List<AttachmentReadDto> = client.get(mapping.restPath, params = params).body()
        println("###### AttachmentRepository.getByOwner list.size ${list.size}")
        return list.map { it.toDomain() }
    }

    /**
     * Stores an attachment metadata record for the given owner.
     */
    suspend fun storeAttachmentForOwner(
        ownerType: AttachmentOwnerType,
        ownerId: UUID,
        attachment: Attachment
    ): Result<HttpResponse> = safeCall {
        // Runs inside safeCall, which yields the Result that requireStored inspects.
        val mapping = mappingFor(ownerType)
        println("###### AttachmentRepository.storeAttachmentForOwner CALLED ownerType=$ownerType restPath=${mapping.restPath} fk=${mapping.ownerFkColumn} ownerId=$ownerId attachmentId=${attachment.id}")
        // All values are sent as strings, including the byte count; the owner id goes under the
        // column named by the mapping, so the same body shape serves every owner table.
        val requestBody = mapOf(
            "id" to attachment.id.toString(),
            "bucket" to attachment.bucket,
            "path" to attachment.path,
            "mime" to attachment.mime,
            "bytes" to attachment.bytes.toString(),
            mapping.ownerFkColumn to ownerId.toString(),
        )
        println("###### AttachmentRepository.storeAttachmentForOwner requestBody=$requestBody")

        // A failed post is logged and rethrown unchanged, so it reaches safeCall as-is.
        val response = try {
            SupabaseHttpClient.post(mapping.restPath, requestBody, preferResolution = "merge-duplicates")
        } catch (postError: Throwable) {
            println("###### AttachmentRepository.storeAttachmentForOwner FAILED: ${postError::class.simpleName}: ${postError.message}")
            throw postError
        }
        // Reading the status and body is only for logging. Each read is guarded so a failure there
        // yields null instead of failing a request that has already been sent.
        val statusCode = try { response.status.value } catch (_: Throwable) { null }
        val bodyText = try { response.bodyAsText() } catch (_: Throwable) { null }
        println("###### AttachmentRepository.storeAttachmentForOwner responseStatus=$statusCode")
        if (!bodyText.isNullOrBlank()) {
            println("###### AttachmentRepository.storeAttachmentForOwner responseBody=$bodyText")
        }
        // The response is returned whatever its status code; only a thrown error makes the Result
        // a failure here.
        response
    }

    /**
     * Thin wrappers that fix the owner type. They write only the metadata row and expect the bytes
     * to be in storage already.
     */
    suspend fun storeProfileAttachment(attachment: Attachment, profileId: UUID): Result<HttpResponse> {
        return storeAttachmentForOwner(AttachmentOwnerType.PROFILE, profileId, attachment)
    }

    suspend fun storeMessageAttachment(attachment: Attachment, messageId: UUID): Result<HttpResponse> {
        return storeAttachmentForOwner(AttachmentOwnerType.MESSAGE, messageId, attachment)
    }

    /**
     * Upload then insert, in that order; if the insert fails the uploaded file is removed and the
     * error propagates, so no Attachment is returned.
     */
    suspend fun addMessageAttachment(
        messageId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.MESSAGE, messageId, bytes, mime, fileExtension)
        // A failed metadata insert removes the uploaded file and throws.
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.MESSAGE, messageId, attachment))
        return attachment
    }

    /**
     * Removes the message's row matching the bucket and path parsed from the URL, then the storage
     * object. An unparseable URL makes it a logged no-op.
     */
    suspend fun deleteMessageAttachment(
        messageId: UUID,
        resourceUrl: String
    ) {
        deleteByUrlForOwner(AttachmentOwnerType.MESSAGE, messageId, resourceUrl, "deleteMessageAttachment")
    }

    /**
     * Stores an attachment metadata record for a rule.
     */
    suspend fun storeRuleAttachment(attachment: Attachment, ruleId: UUID): Result<HttpResponse> {
        return storeAttachmentForOwner(AttachmentOwnerType.RULE, ruleId, attachment)
    }

    suspend fun storeRuleTemplateAttachment(attachment: Attachment, templateId: UUID): Result<HttpResponse> =
        storeAttachmentForOwner(AttachmentOwnerType.RULETEMPLATE, templateId, attachment)


    /**
     * Builds its own storage path instead of using storeBytesForOwner, with the same
     * "profiles/<profileId>/<id>.<ext>" layout that buildStoragePath gives PROFILE with no
     * subfolder.
     */
    suspend fun addProfilePhoto(
        profileId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val id = UUID.randomUUID()
        // Unlike normalizeExtension, the extension here never comes from the mime type: " PNG "
        // becomes "png", while null or blank becomes "jpg".
        val ext = fileExtension?.trim()?.lowercase()?.ifBlank { "jpg" } ?: "jpg"
        val bucket = "attachments"
        val path = "profiles/$profileId/$id.$ext"
        val safeMime = mime ?: ""
        println("###### AttachmentRepository.addProfilePhoto profileId=$profileId id=$id bucket=$bucket path=$path mime=$safeMime bytes=${bytes.size}")

        // The bytes are uploaded before any row exists. A missing mime is sent as
        // application/octet-stream, while the Attachment keeps mime as null.
        val storagePath = "/storage/v1/object/$bucket/$path"
        SupabaseHttpClient.putBytes(
            path = storagePath,
            bytes = bytes,
            contentType = mime ?: "application/octet-stream"
        )

        // createdAt comes from the local clock and serves only the fallback return value. The row
        // read back by get carries whatever the table holds.
        val attachment = Attachment(
            id = id,
            bucket = bucket,
            path = path,
            mime = mime,
            bytes = bytes.size.toLong(),
            createdAt = Clock.System.now()
        )

        // A failed insert removes the uploaded file and throws. If the row cannot be read back,
        // the locally built attachment is returned.
        requireStored(attachment, storeProfileAttachment(attachment, profileId = profileId))
        // get uses its default PROFILE owner type, which matches the table this row was written
        // to.
        return get(id) ?: attachment
    }

    /**
     * Deletes only the row that matches both the attachment id and this profile, then the storage
     * object. The object is deleted even if no row matched.
     */
    suspend fun deleteProfilePhoto(profileId: UUID, attachment: Attachment) {
        println("###### AttachmentRepository.deleteProfilePhoto profileId=$profileId attachmentId=${attachment.id} bucket=${attachment.bucket} path=${attachment.path}")
        val dbParams = mapOf(
            "id" to "eq.${attachment.id}",
            "profile_id" to "eq.$profileId"
        )
        SupabaseHttpClient.delete("/rest/v1/profile_attachment", params = dbParams)

        val storagePath = "/storage/v1/object/${attachment.bucket}/${attachment.path}"
        SupabaseHttpClient.delete(storagePath)
    }

    /**
     * Turns a storage URL into bucket and object path. For
     * ".../storage/v1/object/public/attachments/rules/r1/a.jpg?t=1", the query is dropped, suffix
     * is "attachments/rules/r1/a.jpg", the slash is at index 11, bucket is "attachments" and path
     * is "rules/r1/a.jpg".
     */
    private fun parseBucketAndPathFromResourceUrl(resourceUrl: String): Pair<String, String>? {
        val raw = resourceUrl.trim()
        if (raw.isBlank()) return null
        // The query and fragment must go first, or a token such as "?token=..." would end up in
        // the object path.
        val cleaned = raw.substringBefore('?').substringBefore('#')
        // The public marker is tested first because the plain marker also matches public URLs and
        // would then yield "public" as the bucket.
        val marker = when {
            cleaned.contains("/storage/v1/object/public/") -> "/storage/v1/object/public/"
            cleaned.contains("/storage/v1/object/") -> "/storage/v1/object/"
            else -> return null
        }
        val suffix = cleaned.substringAfter(marker)
        val slash = suffix.indexOf('/')
        // A slash at index 0 means an empty bucket, -1 means no slash at all, and a slash as the
        // last character means an empty path; each of these returns null.
        if (slash <= 0 || slash >= suffix.length - 1) return null
        val bucket = suffix.substring(0, slash).trim()
        val path = suffix.substring(slash + 1).trim()
        if (bucket.isBlank() || path.isBlank()) return null
        return bucket to path
    }

    /**
     * Shared delete path for every delete method that takes a URL. The row delete filters on
     * owner, bucket and path together, so a URL that belongs to another owner leaves that owner's
     * rows alone.
     */
    private suspend fun deleteByUrlForOwner(
        ownerType: AttachmentOwnerType,
        ownerId: UUID,
        resourceUrl: String,
        logName: String
    ) {
        // Nothing is deleted, and no error is raised, when the URL cannot be parsed; the caller
        // only sees the log line.
        val bucketAndPath = parseBucketAndPathFromResourceUrl(resourceUrl)
        if (bucketAndPath == null) {
            println("###### AttachmentRepository.$logName(ownerType=$ownerType ownerId=$ownerId) could not parse bucket/path from url=$resourceUrl")
            return
        }

        val (bucket, path) = bucketAndPath
        println("###### AttachmentRepository.$logName ownerType=$ownerType ownerId=$ownerId bucket=$bucket path=$path url=$resourceUrl")

        val mapping = mappingFor(ownerType)
        val params = mapOf(
            mapping.ownerFkColumn to "eq.$ownerId",
            "bucket" to "eq.$bucket",
            "path" to "eq.$path"
        )
        // The row is deleted before the object; if the storage delete then throws, the row is
        // already gone.
        SupabaseHttpClient.delete(mapping.restPath, params = params)

        val storagePath = "/storage/v1/object/$bucket/$path"
        SupabaseHttpClient.delete(storagePath)
    }

    /**
     * Same flow as the other add methods: upload, insert with cleanup on failure, then read the
     * row back from this owner's table, falling back to the locally built Attachment.
     */
    suspend fun addRulePhoto(
        ruleId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.RULE, ruleId, bytes, mime, fileExtension)
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.RULE, ruleId, attachment))
        return get(attachment.id, AttachmentOwnerType.RULE) ?: attachment
    }

    suspend fun deleteRulePhoto(
        ruleId: UUID,
        resourceUrl: String
    ) {
        deleteByUrlForOwner(AttachmentOwnerType.RULE, ruleId, resourceUrl, "deleteRulePhoto")
    }

    suspend fun addRuleTemplatePhoto(
        templateId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.RULETEMPLATE, templateId, bytes, mime, fileExtension)
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.RULETEMPLATE, templateId, attachment))
        return get(attachment.id, AttachmentOwnerType.RULETEMPLATE) ?: attachment
    }

    suspend fun deleteRuleTemplatePhoto(
        templateId: UUID,
        resourceUrl: String
    ) {
        deleteByUrlForOwner(AttachmentOwnerType.RULETEMPLATE, templateId, resourceUrl, "deleteRuleTemplatePhoto")
    }

    /**
     * Task and punishment uploads pass "assignment" or "proof" as the subfolder, so files from
     * both kinds of owner can sit under one task id without clashing.
     */
    suspend fun addTaskPhoto(
        taskId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.TASK_ASSIGNMENT, taskId, bytes, mime, fileExtension, "assignment")
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.TASK_ASSIGNMENT, taskId, attachment))
        return get(attachment.id, AttachmentOwnerType.TASK_ASSIGNMENT) ?: attachment
    }

    suspend fun addTaskProofPhoto(
        taskId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.TASK_PROOF, taskId, bytes, mime, fileExtension, "proof")
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.TASK_PROOF, taskId, attachment))
        return get(attachment.id, AttachmentOwnerType.TASK_PROOF) ?: attachment
    }

    /**
     * Removes rows only from the task assignment table; rows stored through addTaskProofPhoto live
     * in the proof table and are not matched here.
     */
    suspend fun deleteTaskPhoto(
        taskId: UUID,
        resourceUrl: String
    ) {
        deleteByUrlForOwner(AttachmentOwnerType.TASK_ASSIGNMENT, taskId, resourceUrl, "deleteTaskPhoto")
    }

    suspend fun addTaskTemplatePhoto(
        templateId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.TASKTEMPLATE, templateId, bytes, mime, fileExtension)
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.TASKTEMPLATE, templateId, attachment))
        return get(attachment.id, AttachmentOwnerType.TASKTEMPLATE) ?: attachment
    }

    suspend fun deleteTaskTemplatePhoto(
        templateId: UUID,
        resourceUrl: String
    ) {
        deleteByUrlForOwner(AttachmentOwnerType.TASKTEMPLATE, templateId, resourceUrl, "deleteTaskTemplatePhoto")
    }

    suspend fun addPunishmentPhoto(
        punishmentId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.PUNISHMENT_ASSIGNMENT, punishmentId, bytes, mime, fileExtension, "assignment")
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.PUNISHMENT_ASSIGNMENT, punishmentId, attachment))
        return get(attachment.id, AttachmentOwnerType.PUNISHMENT_ASSIGNMENT) ?: attachment
    }

    suspend fun addPunishmentProofPhoto(
        punishmentId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.PUNISHMENT_PROOF, punishmentId, bytes, mime, fileExtension, "proof")
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.PUNISHMENT_PROOF, punishmentId, attachment))
        return get(attachment.id, AttachmentOwnerType.PUNISHMENT_PROOF) ?: attachment
    }

    /**
     * Like deleteTaskPhoto, this targets only the assignment table, not the punishment proof
     * table.
     */
    suspend fun deletePunishmentPhoto(
        punishmentId: UUID,
        resourceUrl: String
    ) {
        deleteByUrlForOwner(AttachmentOwnerType.PUNISHMENT_ASSIGNMENT, punishmentId, resourceUrl, "deletePunishmentPhoto")
    }

    suspend fun addPunishmentTemplatePhoto(
        templateId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String?
    ): Attachment {
        val attachment = storeBytesForOwner(AttachmentOwnerType.PUNISHMENTTEMPLATE, templateId, bytes, mime, fileExtension)
        requireStored(attachment, storeAttachmentForOwner(AttachmentOwnerType.PUNISHMENTTEMPLATE, templateId, attachment))
        return get(attachment.id, AttachmentOwnerType.PUNISHMENTTEMPLATE) ?: attachment
    }

    suspend fun deletePunishmentTemplatePhoto(
        templateId: UUID,
        resourceUrl: String
    ) {
        deleteByUrlForOwner(AttachmentOwnerType.PUNISHMENTTEMPLATE, templateId, resourceUrl, "deletePunishmentTemplatePhoto")
    }

    /**
     * Reads through the public object endpoint, so it depends on the bucket allowing public reads.
     * The whole response body is loaded into memory as a ByteArray.
     */
    suspend fun getBytes(
        attachment: Attachment
    ): ByteArray {
        println("###### AttachmentRepository.getBytes bucket=${attachment.bucket} path=${attachment.path}")
        val client: SupabaseClient = SupabaseHttpClient
        // Public bucket endpoint.
        val resp = client.get("/storage/v1/object/public/${attachment.bucket}/${attachment.path}")
        return resp.body()
    }

    /**
     * Uploads the bytes to the given bucket and path, sending application/octet-stream when mime
     * is null.
     */
    suspend fun storeBytes(bucket: String, path: String, bytes: ByteArray, mime: String?) {
        val contentType = mime ?: "application/octet-stream"
        println("###### AttachmentRepository.storeBytes bucket=$bucket path=$path mime=$contentType bytes=${bytes.size}")
        SupabaseHttpClient.putBytes(
            path = "/storage/v1/object/$bucket/$path",
            bytes = bytes,
            contentType = contentType
        )
    }

    /**
     * A caller-given extension wins after trimming and lowercasing (" JPG " becomes "jpg").
     * Otherwise it is derived from the mime type without regard to case, so "IMAGE/PNG" gives
     * "png". An unknown or null mime gives "bin".
     */
    private fun normalizeExtension(fileExtension: String?, mime: String?): String {
        val fromProvider = fileExtension?.trim()?.lowercase()?.takeIf { it.isNotBlank() }
        if (fromProvider != null) return fromProvider

        return when (mime?.lowercase()) {
            "image/jpeg", "image/jpg" -> "jpg"
            "image/png" -> "png"
            "image/webp" -> "webp"
            "image/heic" -> "heic"
            "application/pdf" -> "pdf"
            else -> "bin"
        }
    }

    /**
     * Gives "<prefix>/<ownerId>/<attachmentId>.<ext>", or with a subfolder
     * "<prefix>/<ownerId>/<subfolder>/<attachmentId>.<ext>". A blank subfolder counts as none, so
     * the path never holds an empty segment.
     */
    private fun buildStoragePath(
        ownerType: AttachmentOwnerType,
        ownerId: UUID,
        attachmentId: UUID,
        ext: String,
        subfolder: String? = null
    ): String {
        val mapping = mappingFor(ownerType)
        val segment = subfolder?.trim()?.takeIf { it.isNotBlank() }
        return if (segment == null) {
            "${mapping.storagePrefix}/$ownerId/$attachmentId.$ext"
        } else {
            "${mapping.storagePrefix}/$ownerId/$segment/$attachmentId.$ext"
        }
    }

    /**
     * Only uploads; no metadata row is written. Callers must follow with storeAttachmentForOwner,
     * as the add methods and copyAttachments do via requireStored. The random UUID is both the
     * file name and the row id.
     */
    suspend fun storeBytesForOwner(
        ownerType: AttachmentOwnerType,
        ownerId: UUID,
        bytes: ByteArray,
        mime: String?,
        fileExtension: String? = null,
        subfolder: String? = null
    ): Attachment {
        val id = UUID.randomUUID()
        val ext = normalizeExtension(fileExtension, mime)
        val bucket = "attachments"
        val path = buildStoragePath(ownerType, ownerId, id, ext, subfolder)
        val safeMime = mime ?: ""
        println("###### AttachmentRepository.storeBytesForOwner ownerType=$ownerType ownerId=$ownerId id=$id bucket=$bucket path=$path mime=$safeMime bytes=${bytes.size}")
        // The upload happens before the Attachment is built, so a thrown upload error means
        // nothing is returned and no row should be written.
        storeBytes(bucket, path, bytes, mime)
        return Attachment(
            id = id,
            bucket = bucket,
            path = path,
            mime = mime,
            bytes = bytes.size.toLong(),
            createdAt = Clock.System.now()
        )
    }

    /**
     * Copies run one at a time in the order getByOwner returns, newest first. Each copy downloads
     * the source, uploads it under a new id in the target's folder and inserts the target row. If
     * a step throws partway, the copies already made stay stored and no list is returned.
     */
    suspend fun copyAttachments(
        sourceOwnerType: AttachmentOwnerType,
        sourceOwnerId: UUID,
        targetOwnerType: AttachmentOwnerType,
        targetOwnerId: UUID
    ): List<Attachment> {
        // An owner with no attachments returns an empty list without any download or upload.
        val attachments = getByOwner(sourceOwnerType, sourceOwnerId)
        if (attachments.isEmpty()) return emptyList()
        println("###### copyAttachments after idsEmpty")

        val copied = mutableListOf<Attachment>()
        attachments.forEach { attachment ->
            val bytes = getBytes(attachment)
            // The subfolder follows the target type, not the source type, so copying a task
            // assignment to a punishment proof lands under punishments/<id>/proof/.
            val subfolder = when (targetOwnerType) {
                AttachmentOwnerType.TASK_ASSIGNMENT,
                AttachmentOwnerType.PUNISHMENT_ASSIGNMENT -> "assignment"
                AttachmentOwnerType.TASK_PROOF,
                AttachmentOwnerType.PUNISHMENT_PROOF -> "proof"
                else -> null
            }
            // No file extension is passed, so it is derived from the source mime: "image/png"
            // gives png, and a null mime gives "bin".
            val stored = storeBytesForOwner(
                targetOwnerType,
                targetOwnerId,
                bytes,
                attachment.mime,
                subfolder = subfolder
            )
            // A failed metadata insert removes the copied file and throws, so the copy is never
            // added to the returned list without its row.
            requireStored(stored, storeAttachmentForOwner(targetOwnerType, targetOwnerId, stored))
            copied.add(stored)
        }

        return copied
    }

    /**
     * Ignores columns in each row that the DTO does not declare, such as the owner fk column read
     * separately below.
     */
    private val batchJson = Json { ignoreUnknownKeys = true }

    /**
     * Fetches attachments for many owners of one type in a single request and groups them by owner
     * id.
     */
    suspend fun getByOwners(
        ownerType: AttachmentOwnerType,
        ownerIds: List<UUID>
    ): Map<UUID, List<Attachment>> {
        if (ownerIds.isEmpty()) return emptyMap()
        // Duplicate ids are removed before the filter is built: [a, a, b] queries "in.(a,b)" and
        // yields two keys.
        val uniqueIds = ownerIds.distinct()
        val mapping = mappingFor(ownerType)
        println("###### AttachmentRepository.getByOwners ownerType=$ownerType ownerIds.size=${uniqueIds.size}")

        val client: SupabaseClient = SupabaseHttpClient
        val params = mapOf(
            "select" to "*",
            mapping.ownerFkColumn to buildInFilter(uniqueIds),
            "order" to "created_at.desc"
        )
        val response = client.get(mapping.restPath, params = params)
        val rawJson = response.bodyAsText()
        val jsonArray = Json.parseToJsonElement(rawJson).jsonArray

        // Every requested id is seeded with an empty list, so owners without rows still appear in
        // the result, and the linked map keeps the order of the first occurrence of each input id.
        val grouped = linkedMapOf<UUID, MutableList<Attachment>>()
        for (id in uniqueIds) grouped[id] = mutableListOf()

        for (element in jsonArray) {
            val obj = element.jsonObject
            // A row whose fk column is missing, null or not a valid UUID is skipped rather than
            // failing the whole batch.
            val ownerIdStr = obj[mapping.ownerFkColumn]?.jsonPrimitive?.contentOrNull ?: continue
            val ownerId = runCatching { uuidFrom(ownerIdStr) }.getOrNull() ?: continue
            val dto = batchJson.decodeFromJsonElement(AttachmentReadDto.serializer(), element)
            // Rows are appended in response order, so each owner's list stays newest first.
            // getOrPut also admits an owner id that was not requested.
            grouped.getOrPut(ownerId) { mutableListOf() }.add(dto.toDomain())
        }

        println("###### AttachmentRepository.getByOwners grouped.keys.size=${grouped.size}")
        // The mutable lists are copied into read-only lists before they are returned.
        return grouped.mapValues { it.value.toList() }
    }
}
