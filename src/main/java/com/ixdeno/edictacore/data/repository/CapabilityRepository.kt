/*
 * Reads and upserts one profile's capability row through the Supabase REST endpoint, converting
 * between CapabilityDto and the Capability domain type with mapper extensions. The client defaults
 * to SupabaseHttpClient but can be swapped through the constructor. get has no safeCall wrapper,
 * while store runs inside safeCall and returns a Result.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.data.dto.CapabilityDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.Capability
import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.supabase.SupabaseClient
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID

class CapabilityRepository(
    private val client: SupabaseClient = SupabaseHttpClient
) {

    private val table = "capability"

    /**
     * Fetches the capability record for the given profile.
     * Returns null when no record exists.
     */
    suspend fun get(profileId: UUID): Capability? {
        // The limit of 1 means at most one row comes back, even if several share the profile_id.
        val response = client.get(
            "/rest/v1/capability",
            mapOf(
                "select" to "*",
                "profile_id" to "eq.$profileId",
                "limit" to "1"
            )
        )
        val dto: List<CapabilityDto> = response.body()
        // An empty array yields null here rather than an exception.
        return dto.firstOrNull()?.toDomain()
    }

    /**
     * Stores (upserts) a capability record for a profile.
     */
    suspend fun store(cap: Capability): Result<HttpResponse> = safeCall {
        val dto = cap.toDto()
        val resp = client.post(
            "/rest/v1/capability",
            dto,
            "merge-duplicates"
        )
        // A non-2xx status such as 409 throws with that code in the message, instead of being
        // returned as a response.
        check(resp.status.value in 200..299) { "Capability upsert failed with HTTP ${resp.status.value}" }
        resp
    }
}
