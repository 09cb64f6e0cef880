package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.data.dto.PunishmentTemplateDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID

/**
 * Repositori CRUD per a les plantilles de penalització.
 * Gestiona la comunicació amb la taula `punishment_template` de Supabase i atribueix
 * les imatges (Attachment) a través de [AttachmentRepository].
 */
class PunishmentTemplateRepository {

    /**
     * Recupera una plantilla concreta amb els seus adjunts per [templateId].
     *
     * @param templateId ID de la plantilla a buscar.
     * @return La [PunishmentTemplate] trobada o `null` si no existeix.
     */
    suspend fun get(templateId: UUID): PunishmentTemplate? {
        val response = SupabaseHttpClient.get(
            "/rest/v1/punishment_template",
            mapOf("select" to "*", "id" to "eq.$templateId", "limit" to "1")
        )

        // Unlike store and delete, read errors are not wrapped in safeCall and propagate to the
        // caller.
        val dtoResult: List<PunishmentTemplateDto> = response.body()
        // An empty result means the ID does not exist; in that case null is returned before any
        // attachment lookup.
        val dto =  dtoResult.firstOrNull() ?: return null
        val punishmentTemplate =  dto.toDomain()
        val attachments = AttachmentRepository()
            .getByOwner(AttachmentOwnerType.PUNISHMENTTEMPLATE, templateId)
        // Only each attachment's resourceUrl is kept on the domain object.
        return punishmentTemplate.copy(attachmentUrls = attachments.map { it.resourceUrl })
    }

    /**
     * Recupera totes les plantilles de penalització d'un propietari específic, incloses les seves imatges.
     *
     * @param profileId ID del perfil que és propietari de les plantilles.
     * @return Una llista de [PunishmentTemplate] completes.
     */
    suspend fun getPunishmentTemplates(profileId: UUID): List<PunishmentTemplate> {
        val response = SupabaseHttpClient.get(
            "/rest/v1/punishment_template",
            mapOf("select" to "*", "owner_id" to "eq.$profileId")
        )

        val dtoResult: List<PunishmentTemplateDto> = response.body()
        val punishmentTemplates =  dtoResult.map { it.toDomain() }

        // Attachments for all templates are fetched in one batched request rather than one request
        // per template.
        val attachmentsByTemplate = AttachmentRepository().getByOwners(
            AttachmentOwnerType.PUNISHMENTTEMPLATE,
            punishmentTemplates.map { it.id }
        )
        return punishmentTemplates.map { template ->
            val attachments = attachmentsByTemplate[template.id] ?: emptyList()
            template.copy(attachmentUrls = attachments.map  { it.resourceUrl })
        }
    }

    /**
     * Obté les plantilles de penalització publicades al Bàzar, incloses les seves imatges.
     */
    suspend fun getBazarPunishmentTemplates(): List<PunishmentTemplate> {
        val response = SupabaseHttpClient.get(
            "/rest/v1/punishment_template",
            mapOf(
                "select" to "*",
                "published" to "eq.true",
                "order" to "created_at.desc"
            )
        )

        val dtoResult: List<PunishmentTemplateDto> = response.body()
        val punishmentTemplates =  dtoResult.map { it.toDomain() }

        val attachmentsByTemplate = AttachmentRepository().getByOwners(
            AttachmentOwnerType.PUNISHMENTTEMPLATE,
            punishmentTemplates.map { it.id }
        )
        return punishmentTemplates.map { template ->
            val attachments = attachmentsByTemplate[template.id] ?: emptyList()
            template.copy(attachmentUrls = attachments.map  { it.resourceUrl })
        }
    }

    /**
     * Guarda o actualitza una plantilla de penalització a la base de dades.
     *
     * @param template Objecte de domini que es vol persistir.
     * @return Objecte Result amb la resposta del servei REST.
     */
    suspend fun store(template: PunishmentTemplate): Result<HttpResponse> = safeCall {
        val punishmentTemplateDto = template.toDto()
        println("###### PunishmentTemplateRepository.store RuleTemplateDto: ${punishmentTemplateDto}")
        // The merge-duplicates preference makes this POST an upsert: a row whose primary key
        // already exists is updated instead of being rejected as a conflict, so the same call
        // serves both create and update.
        SupabaseHttpClient.post("/rest/v1/punishment_template", punishmentTemplateDto, preferResolution = "merge-duplicates")
    }

    /**
     * Elimina una plantilla concreta del sistema.
     *
     * @param templateId ID de la plantilla que s'ha d'esborrar.
     */
    suspend fun delete(templateId: UUID): Result<Unit> = safeCall {
        SupabaseHttpClient.delete(
            "/rest/v1/punishment_template",
            mapOf("id" to "eq.$templateId")
        )
    }
}
