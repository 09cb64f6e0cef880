/*
 * Reads invitations from the invitation_with_names endpoint, writes them to pairing_invites, and
 * calls the two link-invite RPCs through SupabaseHttpClient. Each invitation that is read gets
 * sender and recipient avatar URLs from ProfileRepository before it is returned. A list read
 * shares one lookup cache across its invitations. setStatus fetches the invitation, copies it with
 * the new status, and stores the result.
 */
package com.ixdeno.edictacore.data.repository

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.InvitationReadDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictacore.domain.InvitationStatus
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID
import kotlin.time.Clock

class InvitationRepository {

    /**
     * Filters on the id and limits to one row; with no cache, this costs two profile lookups.
     */
    suspend fun get(invitationId: UUID): Invitation? {
        val response = SupabaseHttpClient.get(
            path = "/rest/v1/invitation_with_names",
            params = mapOf("select" to "*", "id" to "eq.$invitationId", "limit" to "1")
        )
        // An empty result list means no such invitation, so this returns null.
        val dto = response.body<List<InvitationReadDto>>().firstOrNull() ?: return null
        return dto.toDomain().enrichAvatars()
    }

    // Pending invitations the profile sent or received, newest first
    suspend fun getInvitations(profileId: UUID): List<Invitation> {
        val response = SupabaseHttpClient.get(
            path = "/rest/v1/invitation_with_names",
            params = mapOf(
                "select" to "*",
                "or" to "(sender_id.eq.$profileId,recipient_id.eq.$profileId)",
                "status" to "eq.pending",
                "order" to "created_at.desc"
            )
        )
        val invitations = response.body<List<InvitationReadDto>>().map { it.toDomain() }
        // Lives only for this call, so a profile appearing in several invitations is looked up
        // once, unless its avatar was null.
        val cache = HashMap<UUID, String?>(16)
        return invitations.map { it.enrichAvatars(cache) }
    }

    suspend fun store(invitation: Invitation): Result<HttpResponse> {
        // The merge-duplicates preference makes the post an upsert, so storing an invitation that
        // already exists updates it rather than adding a row.
        return safeCall {
            SupabaseHttpClient.post(
                path = "/rest/v1/pairing_invites",
                body = invitation.toDto(),
                preferResolution = "merge-duplicates"
            )
        }
    }

    suspend fun setStatus(
        invitationId: UUID,
        newStatus: InvitationStatus
    ): Boolean {
        // An unknown id returns false without writing anything.
        val invitation = get(invitationId) ?: return false
        val updatedInvitation = invitation.copy(
            status = newStatus,
            decidedAt = Clock.System.now()
        )
        return store(updatedInvitation).isSuccess
    }

    private suspend fun Invitation.enrichAvatars(cache: MutableMap<UUID, String?>? = null): Invitation {
        val profileRepo = ProfileRepository()

        suspend fun avatarUrlFor(uuid: UUID): String? {
            if (cache != null) {
                val cached = cache[uuid]
                // A cached null counts as a miss, so a profile without an avatar is fetched again.
                if (cached != null) {
                    return cached
                }
            }

            val profile = profileRepo.get(uuid)
            val avatarUrl = profile?.avatarAttachmentUrl
                ?.takeIf { it.isNotBlank() }

            if (cache != null) {
                cache[uuid] = avatarUrl
            }
            return avatarUrl
        }

        val senderAvatar = avatarUrlFor(senderId)
        val recipientAvatar = avatarUrlFor(recipientId)

        return copy(
            senderAvatarUrl = senderAvatar,
            recipientAvatarUrl = recipientAvatar
        )
    }

    // Calls the create_link_invite RPC and returns the generated code, or null when blank
    suspend fun generateInvitationCode(ttlMinutes: Int = 1440): String? {
        val response = SupabaseHttpClient.post(
            path = "/rest/v1/rpc/create_link_invite",
            body = mapOf("ttl_minutes" to ttlMinutes)
        )
        // The response text is trimmed before the blank check, so whitespace alone yields null.
        val code = response.body<String>().trim()
        return code.ifBlank { null }
    }

    // Calls the redeem_link_invite RPC; returns the invitation id, or null when blank or not a UUID
    suspend fun redeemInvitationCode(code: String): UUID? {
        val response = SupabaseHttpClient.post(
            path = "/rest/v1/rpc/redeem_link_invite",
            body = mapOf("p_code" to code)
        )
        val raw = response.body<String>().trim()
        if (raw.isBlank()) {
            return null
        }
        // Text that does not parse as a UUID gives null instead of an exception.
        return runCatching { uuidFrom(raw) }.getOrNull()
    }
}
