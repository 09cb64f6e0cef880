/*
 * Reads and writes relation rows through Supabase REST endpoints, using PostgREST-style filters
 * such as "eq." and "or" and mapping RelationDto rows to the Relation domain type. Reads throw
 * when a request fails. Writes and the RPC call are wrapped in safeCall and return a Result
 * instead. getForPartner needs AppStore to already hold a profile, because that profile's role
 * decides which column the current user fills.
 */
package com.ixdeno.edictacore.data.repository

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.dto.RelationDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.supabase.SupabaseHttpClient

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

import java.util.UUID

class RelationRepository {
	/**
	 * Calls a server-side RPC with an empty JSON object as its body, and the server decides what
	 * changes.
	 */
	suspend fun autoAcceptTermination(): Result<HttpResponse> = safeCall {
		SupabaseHttpClient.post(
			path = "/rest/v1/rpc/auto_accept_expired_relation_termination_requests",
			body = emptyMap<String, String>(),
		)
	}

	/**
	 * Filters by id with limit 1 and returns null when no row matches.
	 */
	suspend fun get(
		relationId: UUID,
	): Relation? = SupabaseHttpClient
		.get(
			path = "/rest/v1/relations",
			params = mapOf(
				"select" to "*",
				"id" to "eq.$relationId",
				"limit" to "1",
			),
		).body<List<RelationDto>>()
		.also { println("###### RelationRepository.get finished") }
		.firstOrNull()?.toDomain()

	suspend fun getForPartner(partnerId: UUID): Relation? {
		val profile = AppStore.requireProfile()
		// An ACTIVE profile is the active side, giving active_id=self and passive_id=partner, and
		// any other role swaps the pair.
		val (activeId, passiveId) = if (profile.role == AppRole.ACTIVE) {
			profile.id to partnerId
		} else {
			partnerId to profile.id
		}

		return SupabaseHttpClient
			.get(
				path = "/rest/v1/relations",
				params = mapOf(
					"select" to "*",
					"active_id" to "eq.$activeId",
					"passive_id" to "eq.$passiveId",
					"limit" to "1",
				),
			).body<List<RelationDto>>()
			.also { println("###### RelationRepository.getForPartner finished") }
			.firstOrNull()?.toDomain()
	}

	/**
	 * Tries first-as-active and second-as-passive, then the reverse, so argument order does not
	 * matter. This costs up to two requests. Only the id column is fetched, and uuidFrom throws on
	 * a malformed id string.
	 */
	suspend fun getRelationIdBetweenProfiles(
		firstProfileId: UUID,
		secondProfileId: UUID,
	): UUID? {
		val directRelationId = SupabaseHttpClient
			.get(
				path = "/rest/v1/relations",
				params = mapOf(
					"select" to "id",
					"active_id" to "eq.$firstProfileId",
					"passive_id" to "eq.$secondProfileId",
					"limit" to "1",
				),
			)
			.body<List<Map<String, String?>>>()
			.firstOrNull()
			?.get("id")
			?.let(::uuidFrom)

		if (directRelationId != null) {
			return directRelationId
		}

		val reverseRelationId = SupabaseHttpClient
			.get(
				path = "/rest/v1/relations",
				params = mapOf(
					"select" to "id",
					"active_id" to "eq.$secondProfileId",
					"passive_id" to "eq.$firstProfileId",
					"limit" to "1",
				),
			)
			.body<List<Map<String, String?>>>()
			.firstOrNull()
			?.get("id")
			?.let(::uuidFrom)

		if (reverseRelationId != null) {
			return reverseRelationId
		}

		return null
	}

	/**
	 * Matches rows where the profile is on either side, with no limit, so every matching relation
	 * is returned.
	 */
	suspend fun getRelations(profileId: UUID): List<Relation> = SupabaseHttpClient
		.get(
			path = "/rest/v1/relations",
			params = mapOf(
				"select" to "*",
				"or" to "(active_id.eq.$profileId,passive_id.eq.$profileId)"
            ),
		).body<List<RelationDto>>()
		.also { println("###### getRelations finished") }
		.map(RelationDto::toDomain)

	/**
	 * Uses the same either-side filter capped at one row, since only existence matters here.
	 */
	suspend fun hasRelations(profileId: UUID): Boolean {
		val hasRelations = SupabaseHttpClient
			.get(
				path = "/rest/v1/relations",
				params = mapOf(
					"select" to "*",
					"or" to "(active_id.eq.$profileId,passive_id.eq.$profileId)",
					"limit" to "1",
				),
			)
			.body<List<RelationDto>>()
			.isNotEmpty()
		println("###### RelationRepository.hasRelations profileId=$profileId hasRelations=$hasRelations")
		return hasRelations
	}

	/**
	 * The merge-duplicates preference asks the server to merge into an existing row with the same
	 * key rather than reject the insert.
	 */
	suspend fun store(relation: Relation): Result<HttpResponse> = safeCall {
		SupabaseHttpClient.post(
			path = "/rest/v1/relations",
			preferResolution = "merge-duplicates",
			body = relation.toDto(),
		)
	}

	/**
	 * Deletes the rows matching the id, and failures come back inside the Result rather than being
	 * thrown.
	 */
	suspend fun delete(relationId: UUID): Result<HttpResponse> = safeCall {
		SupabaseHttpClient.delete(
			path = "/rest/v1/relations",
			params = mapOf(
				"id" to "eq.$relationId",
			),
		)
	}

}
