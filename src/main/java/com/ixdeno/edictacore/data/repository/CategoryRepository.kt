/*
 * Lists, upserts and deletes template categories through direct calls to the shared
 * SupabaseHttpClient object, mapping CategoryDto to and from Category. store and delete run inside
 * safeCall and discard the HTTP response, returning Result<Unit>.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.data.dto.CategoryDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import java.util.UUID

class CategoryRepository {

    /**
     * Fetches all categories belonging to the given profile.
     */
    suspend fun getCategories(profileId: UUID): List<Category> {
        // The profile id is matched against owner_id, and with no limit every matching row is
        // returned.
        val response = SupabaseHttpClient.get(
            "/rest/v1/template_category",
            mapOf(
                "select" to "*",
                "owner_id" to "eq.$profileId"
            )
        )
        val dto: List<CategoryDto> = response.body()
        // No matching rows gives an empty list, not null.
        return dto.map { it.toDomain() }
    }

    /**
     * Stores (upserts) a category.
     */
    suspend fun store(category: Category): Result<Unit> = safeCall {
        val dto = category.toDto()
        SupabaseHttpClient.post(
            "/rest/v1/template_category",
            dto,
            "merge-duplicates"
        )
        Unit
    }

    /**
     * Deletes a category.
     */
    suspend fun delete(categoryId: UUID): Result<Unit> = safeCall {
        // The eq filter restricts deletion to rows whose id equals categoryId.
        SupabaseHttpClient.delete(
            "/rest/v1/template_category",
            mapOf("id" to "eq.$categoryId")
        )
        Unit
    }
}
