/*
 * Reads, creates and updates punishment rows through Supabase REST calls, and attaches attachment
 * URLs to each punishment it returns. Read methods fetch punishments first, then ask
 * AttachmentRepository for assignment and proof attachments by punishment id and copy their
 * resource URLs into the domain objects. Write methods run inside safeCall and return its Result.
 * Status changes are plain updates filtered by id or relation, and deletion only archives a row.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.data.dto.PunishmentDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentStatus
import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * Builds a PostgREST in-list filter, for example two ids give "in.(id1,id2)"; an empty list would
 * give "in.()".
 */
private fun buildInFilter(ids: List<UUID>): String = "in.(${ids.joinToString(",") { it.toString() }})"

class PunishmentRepository {

    @OptIn(ExperimentalTime::class)
    suspend fun get(punishmentId: UUID): Punishment? {
        val response = SupabaseHttpClient.get(
            path = "/rest/v1/punishment",
            params = mapOf(
                "select" to "*",
                "id" to "eq.$punishmentId",
                "limit" to "1"
            )
        )

        // Unlike the list reads, this lookup does not exclude archived rows, so an archived
        // punishment is still returned; a missing id returns null.
        val dto = response.body<List<PunishmentDto>>().firstOrNull()
            ?: return null

        val base = dto.toDomain() ?: return null

        val repo = AttachmentRepository()

        // Assignment attachments fill attachmentUrls and proof attachments fill proofUrls.
        val assignmentUrls = repo.getByOwner(
            ownerType = AttachmentOwnerType.PUNISHMENT_ASSIGNMENT,
            ownerId = punishmentId
        )

        val proofUrls = repo.getByOwner(
            ownerType = AttachmentOwnerType.PUNISHMENT_PROOF,
            ownerId = punishmentId
        )

        return base.copy(
            proofUrls = proofUrls.map { it.resourceUrl },
            attachmentUrls = assignmentUrls.map { it.resourceUrl }
        )
    }

    @OptIn(ExperimentalTime::class)
    suspend fun getMany(
        punishmentIds: List<UUID>
    ): List<Punishment> {
        // Returning early skips a request with an empty in-list and both attachment lookups.
        if (punishmentIds.isEmpty()) return emptyList()

        // Duplicate ids are collapsed, so the result has one entry per stored punishment, in
        // server order rather than input order; unknown or archived ids are simply absent from it.
        val distinctIds = punishmentIds.distinct()

        val response = SupabaseHttpClient.get(
            path = "/rest/v1/punishment",
            params = mapOf(
                "select" to "*",
                "id" to buildInFilter(distinctIds),
                "status" to "neq.archived"
            )
        )

        val punishments: List<Punishment> =
            response.body<List<PunishmentDto>>()
                .map { it.toDomain() }

        val repo = AttachmentRepository()

        val assignmentUrls = repo.getByOwners(
            ownerType = AttachmentOwnerType.PUNISHMENT_ASSIGNMENT,
            ownerIds = distinctIds
        )
        val proofUrls = repo.getByOwners(
            ownerType = AttachmentOwnerType.PUNISHMENT_PROOF,
            ownerIds = distinctIds
        )

        // Punishments with no attachments of a kind get an empty URL list through orEmpty.
        return punishments.map { punishment ->
            val assignments = assignmentUrls[punishment.id].orEmpty()
            val proofs = proofUrls[punishment.id].orEmpty()

            punishment.copy(
                proofUrls = proofs.map { it.resourceUrl },
                attachmentUrls = assignments.map { it.resourceUrl },
            )
        }
    }

    @OptIn(ExperimentalTime::class)
    suspend fun getPunishments(relationId: UUID): List<Punishment> {
        val response = SupabaseHttpClient.get(
            path = "/rest/v1/punishment",
            params = mapOf(
                "select" to "*",
                "relation_id" to "eq.$relationId",
                "status" to "neq.archived"
            )
        )

        val punishments: List<Punishment> =
            response.body<List<PunishmentDto>>()
                .map { it.toDomain() }

        // Attachment lookups cover only the ids returned by the query above.
        val punishmentIds = punishments.map { it.id }

        val repo = AttachmentRepository()

        val assignmentUrls = repo.getByOwners(
            ownerType = AttachmentOwnerType.PUNISHMENT_ASSIGNMENT,
            ownerIds = punishmentIds
        )
        val proofUrls = repo.getByOwners(
            ownerType = AttachmentOwnerType.PUNISHMENT_PROOF,
            ownerIds = punishmentIds
        )

        return punishments.map { punishment ->
            val assignments = assignmentUrls[punishment.id].orEmpty()
            val proofs = proofUrls[punishment.id].orEmpty()

            punishment.copy(
                proofUrls = proofs.map { it.resourceUrl },
                attachmentUrls = assignments.map { it.resourceUrl },
            )
        }
    }

    suspend fun store(punishment: Punishment): Result<HttpResponse> {
        return safeCall {
            val dto = punishment.toDto()
            // The merge-duplicates resolution asks PostgREST to update an existing row with the
            // same key instead of failing, so store serves both create and edit.
            SupabaseHttpClient.post("/rest/v1/punishment", dto, preferResolution = "merge-duplicates")
        }
    }

    @OptIn(ExperimentalTime::class)
    suspend fun delete(punishmentId: UUID): Result<HttpResponse> {
        return safeCall {
            // Soft delete: the row is kept with status archived and an archived_at timestamp,
            // which hides it from getMany and getPunishments but not from get.
            SupabaseHttpClient.update(
                "/rest/v1/punishment",
                body = mapOf(
                    "status" to "archived",
                    "archived_at" to Clock.System.now().toString()
                ),
                params = mapOf("id" to "eq.$punishmentId")
            )
        }
    }

    @OptIn(ExperimentalTime::class)
    suspend fun markPunishmentsAsSeen(relationId: UUID): Result<HttpResponse> {
        return safeCall {
            // One timestamp is used both as read_at and in the start_at filter, so the time used
            // to select rows and the time recorded on them agree.
            val nowIso = Clock.System.now().toString()
            println("###### markPunishments with relationID $relationId")
            // Only rows of the relation still in status new whose start_at is null or already
            // reached become active; a punishment starting an hour from now stays new until a call
            // made after that time.
            SupabaseHttpClient.update(
                "/rest/v1/punishment",
                body = mapOf(
                    "status" to "active",
                    "read_at" to nowIso
                ),
                params = mapOf(
                    "relation_id" to "eq.$relationId",
                    "status" to "eq.new",
                    "or" to "(start_at.is.null,start_at.lte.$nowIso)"
                )
            )
        }
    }

    @OptIn(ExperimentalTime::class)
    suspend fun setAcceptReject(
        taskId: UUID,
        newStatus: PunishmentStatus
    ) = safeCall {
        // proof_accepted_at is stamped whatever status is passed, so a rejection also sets it;
        // taskId is matched against the punishment id.
        SupabaseHttpClient.update(
            "/rest/v1/punishment",
            body = mapOf(
                "proof_accepted_at" to Clock.System.now().toString(),
                "status" to newStatus.jsonValue
            ),
            params = mapOf("id" to "eq.$taskId")
        )
    }

    @OptIn(ExperimentalTime::class)
    suspend fun saveProof(punishmentId: UUID, proof: String): Result<HttpResponse> {
        return safeCall {
            // Submitting proof overwrites any earlier proof_text and moves the punishment to
            // review, where setAcceptReject later records the outcome.
            SupabaseHttpClient.update(
                "/rest/v1/punishment",
                body = mapOf(
                    "proof_text" to proof,
                    "proof_submitted_at" to Clock.System.now().toString(),
                    "status" to "review"
                ),
                params = mapOf("id" to "eq.$punishmentId")
            )
        }
    }

}
