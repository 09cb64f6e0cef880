/*
 * Reads, writes and deletes rule templates through Supabase's REST endpoint for the rule_template
 * table, filtering with PostgREST operators such as eq. and in.(...). Each read decodes DTOs and
 * maps them to domain objects. It then fetches attachments for those template ids from
 * AttachmentRepository and copies their resource URLs into each template's attachmentUrls. The
 * list reads make one batched attachment lookup keyed by owner id, not one per template. Writes
 * and deletes run inside safeCall and return a Result.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.RuleTemplateDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID

class RuleTemplateRepository {

    suspend fun get(templateId: UUID): RuleTemplate? {
        val response = SupabaseHttpClient.get(
            "/rest/v1/rule_template",
            mapOf(
                "select" to "*",
                "id" to "eq.$templateId",
                "limit" to "1"
            )
        )
        // Only the first row is used. An empty response returns null before any attachment request
        // is made.
        val dto = response.body<List<RuleTemplateDto>>().firstOrNull() ?: return null
        val template = dto.toDomain() ?: return null
        val attachments = AttachmentRepository()
            .getByOwner(AttachmentOwnerType.RULETEMPLATE, templateId)
        return template.copy(attachmentUrls = attachments.map { it.resourceUrl })
    }

    suspend fun getRuleTemplates(profileId: UUID): List<RuleTemplate> {
        val response = SupabaseHttpClient.get(
            "/rest/v1/rule_template",
            mapOf(
                "select" to "*",
                "owner_id" to "eq.$profileId"
            )
        )
        val templates = response.body<List<RuleTemplateDto>>().map { it.toDomain() }
        val attachmentsByOwner = AttachmentRepository()
            .getByOwners(AttachmentOwnerType.RULETEMPLATE, templates.map { it.id })
        // Templates with no attachments get an empty URL list through orEmpty, never null.
        return templates.map { template ->
            val attachments = attachmentsByOwner[template.id].orEmpty()
            template.copy(attachmentUrls = attachments.map { it.resourceUrl })
        }
    }

    /**
     * Only published templates are returned, newest created_at first. The map calls keep the
     * server's order.
     */
    suspend fun getBazarRuleTemplates(): List<RuleTemplate> {
        val response = SupabaseHttpClient.get(
            "/rest/v1/rule_template",
            mapOf(
                "select" to "*",
                "published" to "eq.true",
                "order" to "created_at.desc"
            )
        )
        val templates = response.body<List<RuleTemplateDto>>().map { it.toDomain() }
        val attachmentsByOwner = AttachmentRepository()
            .getByOwners(AttachmentOwnerType.RULETEMPLATE, templates.map { it.id })
        return templates.map { template ->
            val attachments = attachmentsByOwner[template.id].orEmpty()
            template.copy(attachmentUrls = attachments.map { it.resourceUrl })
        }
    }

    /**
     * Empty input returns without any request, so an empty in.() filter is never sent. Result
     * order follows the server response, not templateIds, and ids with no row are simply absent.
     */
    suspend fun getMany(templateIds: List<UUID>): List<RuleTemplate> {
        if (templateIds.isEmpty()) return emptyList()
        val ids = templateIds.distinct()
        val response = SupabaseHttpClient.get(
            "/rest/v1/rule_template",
            mapOf(
                "select" to "*",
                "id" to buildInFilter(ids)
            )
        )
        val templates = response.body<List<RuleTemplateDto>>().map { it.toDomain() }
        val attachmentsByOwner = AttachmentRepository()
            .getByOwners(AttachmentOwnerType.RULETEMPLATE, ids)
        return templates.map { template ->
            val attachments = attachmentsByOwner[template.id].orEmpty()
            template.copy(attachmentUrls = attachments.map { it.resourceUrl })
        }
    }

    private fun buildInFilter(ids: List<UUID>): String {
        // For example, ids a and b give "in.(a,b)".
        return ids.joinToString(prefix = "in.(", postfix = ")", separator = ",") { it.toString() }
    }

    /**
     * The DTO is posted with merge-duplicates, PostgREST's conflict resolution that merges with a
     * row having the same key instead of failing.
     */
    suspend fun store(template: RuleTemplate): Result<HttpResponse> = safeCall {
        val dto = template.toDto()
        println("###### RuleTemplateRepository.store RuleTemplateDto: $dto")
        SupabaseHttpClient.post(
            "/rest/v1/rule_template",
            dto,
            "merge-duplicates"
        )
    }

    suspend fun delete(templateId: UUID): Result<Unit> = safeCall {
        SupabaseHttpClient.delete(
            "/rest/v1/rule_template",
            mapOf("id" to "eq.$templateId")
        )
        // The delete response is dropped, so success carries no data. Failures surface through
        // safeCall's Result.
        Unit
    }
}
