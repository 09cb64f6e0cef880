/*
 * Reads task templates from the Supabase REST table task_template, and writes or deletes them
 * there. Each read decodes the rows into DTOs, maps them to domain objects, then asks
 * AttachmentRepository for their attachments and copies the resource URLs into each template. List
 * reads fetch attachments for all templates in one getByOwners call keyed by template id, while
 * get asks for a single id. The class holds no state, so each call builds its own request and its
 * own AttachmentRepository.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.TaskTemplateDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID

class TaskTemplateRepository  {

    //get task template by id
    suspend fun get( templateId: UUID): TaskTemplate? {
        // The "eq." filter with limit 1 asks for at most one matching row.
        val response = SupabaseHttpClient.get(
            "/rest/v1/task_template",
            mapOf(
                "select" to "*",
                "id" to "eq.${templateId}",
                "limit" to "1"
            )
        )

        // An empty result array returns null before any attachment lookup is made.
        val dto = response.body<List<TaskTemplateDto>>().firstOrNull()
            ?: return null

        val template = dto.toDomain()

        val attachments = AttachmentRepository()
            .getByOwner(AttachmentOwnerType.TASKTEMPLATE, templateId)

        return template.copy(attachmentUrls = attachments.map { it.resourceUrl })
    }

    // get task templates by owner
    suspend fun getTaskTemplates(profileId: UUID): List<TaskTemplate> {
        val response = SupabaseHttpClient.get(
            "/rest/v1/task_template",
            mapOf(
                "select" to "*",
                "owner_id" to "eq.${profileId}"
            )
        )

        val templates = response.body<List<TaskTemplateDto>>().map { it.toDomain() }
        // One batched lookup covers every template id, rather than one query per template.
        val attachmentsMap = AttachmentRepository()
            .getByOwners(AttachmentOwnerType.TASKTEMPLATE, templates.map { it.id })

        // Templates without attachments have no map entry, and orEmpty turns that into an empty
        // URL list.
        return templates.map { template ->
            template.copy(
                attachmentUrls = attachmentsMap[template.id].orEmpty().map { it.resourceUrl }
            )
        }
    }

    // get published task templates, newest first
    suspend fun getBazarTaskTemplates(): List<TaskTemplate> {
        // Only rows with published = true are returned, sorted by created_at descending, so the
        // first element is the newest.
        val response = SupabaseHttpClient.get(
            "/rest/v1/task_template",
            mapOf(
                "select" to "*",
                "published" to "eq.true",
                "order" to "created_at.desc"
            )
        )

        val templates = response.body<List<TaskTemplateDto>>().map { it.toDomain() }
        val attachmentsMap = AttachmentRepository()
            .getByOwners(AttachmentOwnerType.TASKTEMPLATE, templates.map { it.id })

        return templates.map { template ->
            template.copy(
                attachmentUrls = attachmentsMap[template.id].orEmpty().map { it.resourceUrl }
            )
        }
    }

    // store a task template
    suspend fun store(template: TaskTemplate): Result<HttpResponse> = safeCall {
        // The DTO is posted with "merge-duplicates", and the response comes back wrapped in the
        // Result from safeCall.
        val dto = template.toDto()
        println("###### RuleTemplateRepository.store RuleTemplateDto: $dto")
        SupabaseHttpClient.post("/rest/v1/task_template", dto,"merge-duplicates")
    }

    //delete task template
    suspend fun delete(templateId: UUID): Result<HttpResponse> = safeCall {

        // The id filter limits the delete to the row whose id equals templateId.
        SupabaseHttpClient.delete(
            "/rest/v1/task_template",
            mapOf(
                "id" to "eq.$templateId"
            )
        )

    }


}
