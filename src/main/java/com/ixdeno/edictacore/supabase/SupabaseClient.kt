package com.ixdeno.edictacore.supabase

import io.ktor.client.statement.HttpResponse

/**
 * The narrow HTTP contract used for Supabase network I/O.
 *
 * Both methods return the raw [HttpResponse] so callers can classify the status code and decode
 * the body themselves.
 */
interface SupabaseClient {
    /**
     * Issues a `GET` request to [path].
     *
     * @param path The REST path.
     * @param params Query parameters appended to the URL's query string.
     * @param singleObject When true, a single object is requested instead of a collection.
     * @return The raw [HttpResponse], for the caller to classify and decode.
     */
    suspend fun get(
        path: String,
        params: Map<String, String> = emptyMap(),
        singleObject: Boolean = false
    ): HttpResponse

    /**
     * Issues a `POST` request to [path], sending [body].
     *
     * @param path The REST path.
     * @param body The request body.
     * @param preferResolution Optional conflict resolution preference, or null for none.
     * @return The raw [HttpResponse].
     */
    suspend fun post(path: String, body: Any, preferResolution: String? = null): HttpResponse
}
