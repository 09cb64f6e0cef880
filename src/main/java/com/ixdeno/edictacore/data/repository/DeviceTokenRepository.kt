/*
 * Reads and writes device token rows through the Supabase REST endpoint, converting between the
 * DTO and domain types; lookups return mapped domain tokens, while stores return the raw response
 * inside a Result.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.DeviceTokenDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.DeviceToken
import com.ixdeno.edictacore.supabase.SupabaseHttpClient

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

class DeviceTokenRepository {

    suspend fun getByUserId(userId: String): List<DeviceToken> {
        println("###### DeviceTokenRepository.getByUserId")
        // The user_id filter uses the PostgREST "eq." operator, and the body is decoded as a list
        // of DTOs with no Result wrapping.
        return SupabaseHttpClient.get(path = "/rest/v1/device_token", params = mapOf("select" to "*", "user_id" to "eq.$userId"))
            .body<List<DeviceTokenDto>>()
            .map { it.toDomain() }
    }

    suspend fun store(deviceToken: DeviceToken): Result<HttpResponse> = safeCall {
        val dto = deviceToken.toDto()
        // "merge-duplicates" is the PostgREST resolution that turns a conflicting insert into an
        // update.
        SupabaseHttpClient.post(path = "/rest/v1/device_token", body = dto, preferResolution = "merge-duplicates")
    }
}
