/*
 * Reads and writes rows of the task table through Supabase REST paths using SupabaseHttpClient.
 * Reads decode TaskDto rows, map them to domain Task, then fill in assignment and proof attachment
 * URLs from AttachmentRepository. The two list reads also set objectName from RuleRepository
 * subjects. Status-changing writes, store and delete are wrapped in safeCall and return
 * Result<HttpResponse>. Deletion archives a row instead of removing it, and both list reads
 * exclude archived rows. No state is kept between calls; each read constructs its helper
 * repositories anew.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.TaskDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.ObjectType
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.supabase.SupabaseHttpClient

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

import java.util.UUID

import kotlin.time.Clock

class TaskRepository {
    /**
     * Queries by id with limit 1 and returns null before any attachment lookup when no row
     * matches. Unlike the list reads it has no status filter, so an archived task is still
     * returned, and it never sets objectName.
     */
    suspend fun get(taskId: UUID): Task? {
        val res = SupabaseHttpClient.get(
            path = "/rest/v1/task",
            params = mapOf(
                "select" to "*",
                "id" to "eq.$taskId",
                "limit" to "1"
            )
        )

        val task = res.body<List<TaskDto>>()
            .firstOrNull()
            ?.toDomain()
            ?: return null

        // Two separate lookups, one per owner type; URLs keep the order the attachment repository
        // returns them in.
        val attachmentsResources = AttachmentRepository()
            .getByOwner(AttachmentOwnerType.TASK_ASSIGNMENT, taskId)
        val proofResources = AttachmentRepository()
            .getByOwner(AttachmentOwnerType.TASK_PROOF, taskId)

        return task.copy(
            attachmentUrls = attachmentsResources.map { it.resourceUrl },
            proofUrls = proofResources.map { it.resourceUrl }
        )
    }

    /**
     * The empty check returns early so no request is sent with an empty "in.()" filter. Duplicate
     * ids are dropped before querying. Ids that are archived or missing are simply absent, so the
     * result can be shorter than the input, and its order follows the server response rather than
     * taskIds.
     */
    suspend fun getMany(taskIds: List<UUID>): List<Task> {
        if (taskIds.isEmpty()) return emptyList()

        val res = SupabaseHttpClient.get(
            path = "/rest/v1/task",
            params = mapOf(
                "select" to "*",
                "id" to taskIds.distinct().buildInFilter(),
                "status" to "neq.archived"
            )
        )

        val tasks = res.body<List<TaskDto>>().map { it.toDomain() }

        val attachmentsRepo = AttachmentRepository()

        val assignments = attachmentsRepo.getByOwners(
            AttachmentOwnerType.TASK_ASSIGNMENT,
            taskIds.distinct()
        )

        val proofs = attachmentsRepo.getByOwners(
            AttachmentOwnerType.TASK_PROOF,
            taskIds.distinct()
        )

        // Attachment results are looked up by task id; a task with no attachments gets empty lists
        // rather than null.
        val taskWithResources = tasks.map { task ->
            task.copy(
                attachmentUrls = assignments[task.id].orEmpty().map { it.resourceUrl },
                proofUrls = proofs[task.id].orEmpty().map { it.resourceUrl }
            )
        }

        // Only RULE tasks with an objectId contribute. A rule missing from the result, or one with
        // a null subject, leaves objectName null.
        val ruleSubjectByRuleId: Map<UUID, String?> =
            RuleRepository().getMany(
                ruleIds = taskWithResources
                    .mapNotNull { task ->
                        if (task.objectType == ObjectType.RULE) task.objectId else null
                    }
                    .distinct()
            )
                .associate { rule -> rule.id to rule.subject }

        return taskWithResources.map { task ->
            task.copy(
                objectName = if (task.objectType == ObjectType.RULE && task.objectId != null)
                    ruleSubjectByRuleId[task.objectId]
                else
                    null
            )
        }
    }

    /**
     * Same enrichment as getMany, but selects non-archived tasks by relation_id. Attachment
     * lookups use only the ids actually returned, so archived tasks' attachments are never
     * fetched.
     */
    suspend fun getTasks(relationId: UUID): List<Task> {
        val res = SupabaseHttpClient.get(
            path = "/rest/v1/task",
            params = mapOf(
                "select" to "*",
                "relation_id" to "eq.$relationId",
                "status" to "neq.archived"
            )
        )

        val tasks = res.body<List<TaskDto>>().map { it.toDomain() }

        val attachmentsRepo = AttachmentRepository()

        val ids = tasks.map { it.id }

        val assignments =
            attachmentsRepo.getByOwners(AttachmentOwnerType.TASK_ASSIGNMENT, ids)

        val proofs =
            attachmentsRepo.getByOwners(AttachmentOwnerType.TASK_PROOF, ids)

        val enriched = tasks.map { task ->
            val attachments = assignments[task.id].orEmpty()
            val proofAttachments = proofs[task.id].orEmpty()
            println("###### TaskRepository.getTasks attachments.size: ${attachments.size}")
            val t = task.copy(
                attachmentUrls = attachments.map { it.resourceUrl },
                proofUrls = proofAttachments.map { it.resourceUrl }
            )
            println("###### TaskRepository.getTasks attachmentsUrls.size: ${t.attachmentUrls.size}")
            t
        }

        // Filtering by type and then dropping null objectIds yields the same rule id set as in
        // getMany.
        val ruleSubjectByRuleId =
            RuleRepository()
                .getMany(
                    ruleIds = enriched
                        .filter { it.objectType == ObjectType.RULE }
                        .mapNotNull { it.objectId }
                        .distinct()
                )
                .associate { it.id to it.subject }

        val result = enriched.map { task ->
            task.copy(
                objectName = if (task.objectType == ObjectType.RULE && task.objectId != null)
                    ruleSubjectByRuleId[task.objectId]
                else null
            )
        }

        println("###### TaskRepository.getTasks: enriched.size: ${result.size}")

        return result
    }

    /**
     * Builds the PostgREST in-operator value; ids a and b become "in.(a,b)". UUID strings hold
     * only hex digits and hyphens, so no quoting is added.
     */
    private fun List<UUID>.buildInFilter(): String {
        return joinToString(prefix = "in.(", postfix = ")", separator = ",") {
            it.toString()
        }
    }

    /**
     * Sent with merge-duplicates resolution, so a task whose key already exists is merged into the
     * row instead of being rejected.
     */
    suspend fun store(task: Task): Result<HttpResponse> = safeCall {
        SupabaseHttpClient.post(
            path = "/rest/v1/task",
            body = task.toDto(),
            preferResolution = "merge-duplicates"
        )
    }

    /**
     * Soft delete: sets status to archived and stamps archived_at with the current instant in
     * ISO-8601 form. The list reads then skip the row, while get still returns it.
     */
    suspend fun delete(taskId: UUID): Result<HttpResponse> = safeCall {
        SupabaseHttpClient.update(
            path = "/rest/v1/task",
            body = mapOf(
                "status" to "archived",
                "archived_at" to Clock.System.now().toString()
            ),
            params = mapOf("id" to "eq.$taskId")
        )
    }

    /**
     * One timestamp serves both read_at and the start_at filter, so the stamp and the cutoff
     * agree. A new task starting at 10:00 stays new when this runs at 09:00 and becomes active if
     * run at 10:00 or later.
     */
    suspend fun markTasksAsSeen(relationId: UUID): Result<HttpResponse> = safeCall {
        val now = Clock.System.now().toString()
        SupabaseHttpClient.update(
            path = "/rest/v1/task",
            body = mapOf(
                "status" to "active",
                "read_at" to now
            ),
            // only new tasks that have no start time or have already started
            params = mapOf(
                "relation_id" to "eq.$relationId",
                "status" to "eq.new",
                "or" to "(start_at.is.null,start_at.lte.${now})"
            )
        )
    }

    /**
     * Stores the proof text with its submission time and moves the task to review; the filter
     * matches on id alone.
     */
    suspend fun saveProof(taskId: UUID, proof: String): Result<HttpResponse> = safeCall {
        val now = Clock.System.now().toString()
        SupabaseHttpClient.update(
            path = "/rest/v1/task",
            body = mapOf(
                "proof_text" to proof,
                "proof_submitted_at" to now,
                "status" to "review"
            ),
            params = mapOf("id" to "eq.$taskId")
        )
    }

    /**
     * proof_accepted_at is stamped whichever status is passed, and the status is written in its
     * jsonValue form.
     */
    suspend fun setAcceptReject(
        taskId: UUID,
        newStatus: TaskStatus,
    ): Result<HttpResponse> = safeCall {
        val now = Clock.System.now().toString()
        SupabaseHttpClient.update(
            path = "/rest/v1/task",
            body = mapOf(
                "proof_accepted_at" to now,
                "status" to newStatus.jsonValue
            ),
            params = mapOf("id" to "eq.$taskId")
        )
    }

    /**
     * Runs the set_expired_tasks_to_failed database function for one relation and returns the
     * integer in its response. It is not wrapped in safeCall, so an exception from the call or
     * from decoding reaches the caller.
     */
    suspend fun SetExpiredTasksToFailed(relationId: UUID): Int {
        val res = SupabaseHttpClient.callRpc<String>(
            "set_expired_tasks_to_failed",
            mapOf("p_relation_id" to relationId.toString()),
            true
        )
        return res.body<Int>()
    }
}
