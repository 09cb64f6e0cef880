package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.OathLedgerDto
import com.ixdeno.edictacore.data.dto.ProfileBalanceDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.domain.OathLedger
import com.ixdeno.edictacore.domain.OathReason
import com.ixdeno.edictacore.domain.ProfileBalance
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import java.util.UUID

class ProfileBalanceRepository {

    suspend fun getBalance(profileId: UUID): ProfileBalance? {
        println("###### ProfileBalanceRepository.getBalance")
        val response = SupabaseHttpClient.get(
            path = "/rest/v1/profile_balance",
            params = mapOf(
                "select" to "*",
                "profile_id" to "eq.$profileId",
                "limit" to "1",
            ),
        )
        // Filtering on profile_id with limit 1 yields at most one row, and firstOrNull gives null
        // when the profile has no balance row.
        val dto = response.call.body<List<ProfileBalanceDto>>().firstOrNull()
        return dto?.toDomain()
    }

    suspend fun getOathLeaderboard(limit: Int = 10): List<ProfileBalance> {
        println("###### ProfileBalanceRepository.getOathLeaderboard")
        val response = SupabaseHttpClient.get(
            path = "/rest/v1/profile_balance",
            params = mapOf(
                "select" to "*",
                "order" to "oath.desc",
                "limit" to limit.toString(),
            ),
        )
        // Rank is the 1-based position in the oath-descending order the server returns, so the
        // third row gets rank 3, and equal oath values still get distinct ranks.
        return response.call.body<List<ProfileBalanceDto>>().mapIndexed { i, dto ->
            dto.toDomain().copy(rank = i + 1)
        }
    }

    suspend fun getOathLedger(profileId: UUID): List<OathLedger> {
        println("###### ProfileBalanceRepository.getOathLedger")
        val response = SupabaseHttpClient.get(
            path = "/rest/v1/oath_ledger",
            params = mapOf(
                "select" to "*",
                "profile_id" to "eq.$profileId",
                "order" to "created_at.desc",
                "limit" to "100",
            ),
        )
        // Entries arrive newest first, and only the latest 100 are returned.
        return response.call.body<List<OathLedgerDto>>().map { it.toDomain() }
    }

    /**
     * The reason is sent as its jsonValue and effectiveDate is passed through unchanged, so the
     * grant_oath function receives the string exactly as the caller formatted it.
     */
    suspend fun grantOath(
        profileId: UUID,
        reason: OathReason,
        effectiveDate: String,
    ) = safeCall {
        SupabaseHttpClient.post(
            path = "/rest/v1/rpc/grant_oath",
            body = mapOf(
                "p_profile_id" to profileId.toString(),
                "p_reason" to reason.jsonValue,
                "p_effective_date" to effectiveDate,
            ),
        )
    }
}
