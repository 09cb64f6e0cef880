/*
 * Reads and writes a profile's preference row through Supabase REST. get queries by id and maps
 * the first DTO to the domain model, while store maps the model to a DTO and posts it as an
 * upsert.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.PreferenceDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID

class PreferenceRepository {
    /**
     * get is not wrapped in safeCall, so request or decoding exceptions reach the caller.
     */
    suspend fun get(profileId: UUID): Preference?{
        println("###### PreferenceRepository.get")
        val response = SupabaseHttpClient.get(
            path = "/rest/v1/preference",
            params = mapOf(
                "select" to "*",
                "id" to "eq.$profileId",
                "limit" to "1"
            )
        )

        // An empty result list yields null.
        val dto = response
            .body<List<PreferenceDto>>()
            .firstOrNull()

        return dto?.toDomain()
    }
    suspend fun store(preference: Preference): Result<HttpResponse> = safeCall {
        val dto = preference.toDto()
        SupabaseHttpClient.post(
            path = "/rest/v1/preference",
            body = dto,
            preferResolution = "merge-duplicates"
        )
    }
}
