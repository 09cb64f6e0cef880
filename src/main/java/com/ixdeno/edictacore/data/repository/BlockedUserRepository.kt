/*
 * Reads and writes rows of the blocked_user table through Supabase's PostgREST endpoint, with one
 * HTTP request per method. Each method builds its filters as query parameters and sends them with
 * SupabaseHttpClient inside safeCall. Any status outside 200..299 makes check throw
 * IllegalStateException naming that status. The list queries decode the body as BlockedUserDto
 * rows, map each to the domain BlockedUser and order them newest first, while isBlocked only tests
 * whether any row came back. The fixed table name is the only state the methods share.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.BlockedUserDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.domain.BlockedUser
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID
import kotlin.time.Clock

class BlockedUserRepository {

    private val table: String = "blocked_user"

    /**
     * Both ids are stored as UUID strings, and created_at is taken from the client clock as an
     * ISO-8601 instant, which is the value the list queries sort by. The merge-duplicates
     * resolution is PostgREST's upsert mode, so blocking the same pair twice merges into the
     * existing row.
     */
    suspend fun blockUser(blockerId: UUID, blockedId: UUID): Result<HttpResponse> {
        return safeCall {
            val response = SupabaseHttpClient.post(
                path = "/rest/v1/$table",
                body = BlockedUserDto(
                    blocker_id = blockerId.toString(),
                    blocked_id = blockedId.toString(),
                    created_at = Clock.System.now().toString(),
                ),
                preferResolution = "merge-duplicates",
            )

            check(response.status.value in 200..299) {
                "Block user failed with HTTP ${response.status.value}"
            }

            response
        }
    }

    suspend fun unblockUser(blockerId: UUID, blockedId: UUID): Result<HttpResponse> {
        return safeCall {
            // The two eq filters are combined with AND, so only the blocker-to-blocked row is
            // removed; a block in the other direction is left in place.
            val response = SupabaseHttpClient.delete(
                path = "/rest/v1/$table",
                params = mapOf(
                    "blocker_id" to "eq.$blockerId",
                    "blocked_id" to "eq.$blockedId",
                ),
            )

            check(response.status.value in 200..299) {
                "Unblock user failed with HTTP ${response.status.value}"
            }

            response
        }
    }

    suspend fun getBlockedUsers(blockerId: UUID): Result<List<BlockedUser>> {
        return safeCall {
            val response = SupabaseHttpClient.get(
                path = "/rest/v1/$table",
                params = mapOf(
                    "select" to "*",
                    "blocker_id" to "eq.$blockerId",
                    "order" to "created_at.desc",
                ),
            )

            check(response.status.value in 200..299) {
                "Get blocked users failed with HTTP ${response.status.value}"
            }

            response.body<List<BlockedUserDto>>().map { it.toDomain() }
        }
    }

    /**
     * This is the reverse of getBlockedUsers: it filters on blocked_id and returns every profile
     * that has blocked blockedId.
     */
    suspend fun getUsersBlocking(blockedId: UUID): Result<List<BlockedUser>> {
        return safeCall {
            val response = SupabaseHttpClient.get(
                path = "/rest/v1/$table",
                params = mapOf(
                    "select" to "*",
                    "blocked_id" to "eq.$blockedId",
                    "order" to "created_at.desc",
                ),
            )

            check(response.status.value in 200..299) {
                "Get users blocking failed with HTTP ${response.status.value}"
            }

            response.body<List<BlockedUserDto>>().map { it.toDomain() }
        }
    }

    /**
     * The or filter matches blocks in both directions, so for profile A it returns rows where A
     * blocked someone and rows where someone blocked A.
     */
    suspend fun getRelevantBlocks(profileId: UUID): Result<List<BlockedUser>> {
        return safeCall {
            val response = SupabaseHttpClient.get(
                path = "/rest/v1/$table",
                params = mapOf(
                    "select" to "*",
                    "or" to "(blocker_id.eq.$profileId,blocked_id.eq.$profileId)",
                    "order" to "created_at.desc",
                ),
            )

            check(response.status.value in 200..299) {
                "Get relevant blocks failed with HTTP ${response.status.value}"
            }

            response.body<List<BlockedUserDto>>().map { it.toDomain() }
        }
    }

    suspend fun isBlocked(
        profileId: UUID,
        otherProfileId: UUID,
    ): Result<Boolean> {
        return safeCall {
            // Matches a block in either direction between the two profiles.
            val response = SupabaseHttpClient.get(
                path = "/rest/v1/$table",
                params = mapOf(
                    "select" to "blocker_id,blocked_id,created_at",
                    "or" to "(and(blocker_id.eq.$profileId,blocked_id.eq.$otherProfileId),and(blocker_id.eq.$otherProfileId,blocked_id.eq.$profileId))",
                    "limit" to "1",
                ),
            )

            check(response.status.value in 200..299) {
                "Check block status failed with HTTP ${response.status.value}"
            }

            // limit=1 caps the response at one row, because only existence matters here; an empty
            // list means there is no block in either direction and maps to false.
            response.body<List<BlockedUserDto>>().isNotEmpty()
        }
    }
}
