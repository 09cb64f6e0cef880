package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.data.dto.ProfileDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProfileRepository {

    /**
     * Retrieves the full Profile domain object including related data (avatar and displayImages URLs).
     */
    suspend fun get(profileId: UUID): Profile? {
        println("###### ProfileRepository.get")
        val response = SupabaseHttpClient.get("/rest/v1/profiles", mapOf(
            "select" to "*",
            "id" to "eq.$profileId",
            "limit" to "1"
        ))
        // A missing row returns null before any attachment lookups are made.
        val profileDto = response.body<List<ProfileDto>>().firstOrNull() ?: return null
        val profile = profileDto.toDomain()
        val attachmentRepo = AttachmentRepository()

        // A profile without an avatar ID gets a null avatarUrl and makes no request.
        val avatar = profile.avatarAttachmentId?.let { attachmentRepo.get(it) }
        val displayImages = attachmentRepo.getByOwner(AttachmentOwnerType.PROFILE, profile.id)

        return profile.copy(
            avatarAttachmentUrl = avatar?.resourceUrl,
            attachmentUrls = displayImages.map { it.resourceUrl }
        )
    }

    /**
     * Gets all profiles that are open for pairing, excluding the current user's own profile.
     * Emits the growing list after each profile's attachments are loaded, then once more
     * with profiles that have relations marked.
     */
    fun getMarketplaceProfilesFlow(currentProfileId: UUID): Flow<List<Profile>> = flow {
        // Initial fetch - get only profiles that are open for pairing
        val profilesResponse = SupabaseHttpClient.get("/rest/v1/profiles", mapOf(
            "select" to "*",
            "open_for_pairing" to "eq.true",
            "id" to "neq.$currentProfileId",
            "order" to "created_at.desc.nullsfirst"
        ))

        val attachmentRepo = AttachmentRepository()
        val fetchedProfiles = profilesResponse.body<List<ProfileDto>>().map { it.toDomain() }
        val initialProfiles = mutableListOf<Profile>()
        for (profile in fetchedProfiles) {
            val avatar = profile.avatarAttachmentId?.let { attachmentId ->
                attachmentRepo.get(attachmentId)
            }
            val displayImages = attachmentRepo.getByOwner(AttachmentOwnerType.PROFILE, profile.id)
            initialProfiles.add(
                profile.copy(
                    avatarAttachmentUrl = avatar?.resourceUrl,
                    attachmentUrls = displayImages.map { it.resourceUrl }
                )
            )
            // Emits a fresh copy after every profile so collectors see the list grow and never
            // hold the list that is still being appended to. hasRelation is not set yet in these
            // emissions.
            emit(initialProfiles.toList())
        }

        // Get all profile IDs from the initial list
        val profileIds = initialProfiles.map { it.id }.distinct()

        // With no profiles the loop emitted nothing, so this empty emission makes sure collectors
        // always receive at least one value.
        if (profileIds.isEmpty()) {
            emit(emptyList())
            return@flow
        }

        // Fetch relations where active_id or passive_id is one of these profiles
        // IN clause needs to be in parentheses: active_id.in.(id1,id2,id3)
        val profileIdsString = profileIds.joinToString(",", "(", ")")
        // PostgREST "or" filter: a row matches when either column is in the list, e.g.
        // "(active_id.in.(a,b),passive_id.in.(a,b))".
        val relationsResponse = SupabaseHttpClient.get("/rest/v1/relations", mapOf(
            "select" to "active_id,passive_id",
            "or" to "(active_id.in.$profileIdsString,passive_id.in.$profileIdsString)"
        ))

        val relations = relationsResponse.body<List<Map<String, String?>>>()
        // A profile counts as related if it appears on either side of any relation, not only
        // relations with currentProfileId. IDs are compared as strings, so they match only if the
        // server's text form equals UUID.toString().
        val relatedProfileIds = relations.flatMap { relation ->
            listOfNotNull(relation["active_id"], relation["passive_id"])
        }.toSet()

        // Mark profiles that have relations
        val profilesWithRelations = initialProfiles.map { profile ->
            profile.copy(hasRelations = relatedProfileIds.contains(profile.id.toString()))
        }

        emit(profilesWithRelations)
    }

    /**
     * Gets all profiles that are open for pairing, excluding the current user's own profile.
     */
    suspend fun getMarketplaceProfiles(currentProfileId: UUID): List<Profile> {
        // Get only profiles that are open for pairing
        val profilesResponse = SupabaseHttpClient.get("/rest/v1/profiles", mapOf(
            "select" to "*",
            "open_for_pairing" to "eq.true",
            "id" to "neq.$currentProfileId",
            "order" to "created_at.desc.nullsfirst"
        ))

        val attachmentRepo = AttachmentRepository()
        // Each profile costs one avatar request, if it has an avatar ID, plus one display-image
        // request. With 20 profiles that is up to 40 sequential attachment calls.
        val profiles = profilesResponse.body<List<ProfileDto>>().map { it.toDomain() }.map { profile ->
            val avatar = profile.avatarAttachmentId?.let { attachmentId ->
                attachmentRepo.get(attachmentId)
            }
            profile.copy(avatarAttachmentUrl = avatar?.resourceUrl)
        }.map { profile ->
            val displayImages = attachmentRepo.getByOwner(AttachmentOwnerType.PROFILE, profile.id)
            profile.copy(attachmentUrls = displayImages.map { it.resourceUrl })
        }

        // Get all profile IDs from the profiles list
        val profileIds = profiles.map { it.id }.distinct()

        return if (profileIds.isNotEmpty()) {
            // Fetch relations where active_id or passive_id is one of these profiles
            // IN clause needs to be in parentheses: active_id.in.(id1,id2,id3)
            val profileIdsString = profileIds.joinToString(",", "(", ")")
            val relationsResponse = SupabaseHttpClient.get("/rest/v1/relations", mapOf(
                "select" to "active_id,passive_id",
                "or" to "(active_id.in.$profileIdsString,passive_id.in.$profileIdsString)"
            ))

            val relations = relationsResponse.body<List<Map<String, String?>>>()
            val relatedProfileIds = relations.flatMap { relation ->
                listOfNotNull(relation["active_id"], relation["passive_id"])
            }.toSet()

            // Mark profiles that have relations
            profiles.map { profile ->
                profile.copy(hasRelations = relatedProfileIds.contains(profile.id.toString()))
            }
        } else {
            profiles
        }
    }


    /**
     * Checks if a handle already exists. Excludes the current profile if provided.
     */
    suspend fun handleExists(handle: String, excludingProfileId: UUID? = null): Boolean {
        val queryParams = mutableMapOf(
            "select" to "id",
            "handle" to "eq.$handle",
            "limit" to "1"
        )
        
        // Leaving out the profile's own row lets it keep its current handle without a false
        // "taken" result.
        if (excludingProfileId != null) {
            queryParams["id"] = "neq.$excludingProfileId"
        }
        
        val response = SupabaseHttpClient.get("/rest/v1/profiles", queryParams)

        val profiles = response.body<List<Map<String, String?>>>()
        // True if at least one row matched; limit 1 keeps the response to a single ID.
        return profiles.isNotEmpty()
    }

    /**
     * Gets a profile by handle.
     */
    suspend fun getByHandle(handle: String): Profile? {
        val response = SupabaseHttpClient.get("/rest/v1/profiles", mapOf(
            "select" to "*",
            "handle" to "eq.$handle",
            "limit" to "1"
        ))

        val profileDto = response.body<List<ProfileDto>>().firstOrNull()
        return profileDto?.toDomain()
    }

    /**
     * Deletes the signed-in user (auth + profile) via Edge Function. Call before signing out from Supabase client.
     */
    suspend fun deleteOwnAccount(): Result<HttpResponse> =
        safeCall { SupabaseHttpClient.postJson("/functions/v1/delete-account", "{}") }

    suspend fun store(profile: Profile): Result<HttpResponse> = safeCall {
        val profileDto = profile.toDto()
        // merge-duplicates asks PostgREST to upsert, so a row with the same key is updated instead
        // of rejected.
        SupabaseHttpClient.post("/rest/v1/profiles", profileDto, preferResolution = "merge-duplicates")
    }
}
