package com.ixdeno.edictacore.supabase

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

/**
 * The app's HTTP client for its Supabase project: PostgREST tables and RPCs, Auth, Storage and
 * Edge Functions, each call carrying the bearer token that [SupabaseSessionHolder] holds.
 *
 * The server is [SupabaseConfig.baseUrl] unless the system property [BASE_URL_PROPERTY] names
 * another one (e.g. the stand-in in stubs/ on this machine).
 */
object SupabaseHttpClient : SupabaseClient {
    const val BASE_URL_PROPERTY = "edicta.supabase.url"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: SupabaseConfig.baseUrl

    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    private val http = HttpClient(OkHttp) {
        expectSuccess = false
        install(ContentNegotiation) { json(json) }
    }

    private var sessionRefreshHandler: (suspend () -> Boolean)? = null

    /** [handler] renews an expired session before a request is sent; it answers whether it did. */
    fun setSessionRefreshHandler(handler: suspend () -> Boolean) {
        sessionRefreshHandler = handler
    }

    override suspend fun get(path: String, params: Map<String, String>, singleObject: Boolean): HttpResponse =
        send(HttpMethod.Get, path, params) {
            if (singleObject) header(HttpHeaders.Accept, "application/vnd.pgrst.object+json")
        }

    /** Inserts [body]; with [preferResolution] (e.g. "merge-duplicates") a row with the same key is updated. */
    override suspend fun post(path: String, body: Any, preferResolution: String?): HttpResponse =
        send(HttpMethod.Post, path) {
            header("Prefer", listOfNotNull("return=representation", preferResolution?.let { "resolution=$it" }).joinToString(","))
            setJsonBody(toJson(body))
        }

    /** Updates the rows that the filters in [params] select with the columns of [body]. */
    suspend fun update(path: String, body: Any, params: Map<String, String>): HttpResponse =
        send(HttpMethod.Patch, path, params) {
            header("Prefer", "return=representation")
            setJsonBody(toJson(body))
        }

    /** Deletes the rows that the filters in [params] select, or the stored object at a storage [path]. */
    suspend fun delete(path: String, params: Map<String, String> = emptyMap()): HttpResponse =
        send(HttpMethod.Delete, path, params)

    /** Calls the database function [functionName] with its named [params]. */
    suspend fun <T> callRpc(functionName: String, params: Map<String, T>, singleObject: Boolean = false): HttpResponse =
        send(HttpMethod.Post, "/rest/v1/rpc/$functionName") {
            if (singleObject) header(HttpHeaders.Accept, "application/vnd.pgrst.object+json")
            setJsonBody(toJson(params))
        }

    /** Posts a JSON text as it is, e.g. to an Edge Function. */
    suspend fun postJson(path: String, jsonBody: String): HttpResponse =
        send(HttpMethod.Post, path) { setBody(TextContent(jsonBody, ContentType.Application.Json)) }

    /** Uploads [bytes] to the storage object [path], replacing one that is there. */
    suspend fun putBytes(path: String, bytes: ByteArray, contentType: String): HttpResponse {
        val response = send(HttpMethod.Post, path) {
            header("x-upsert", "true")
            setBody(ByteArrayContent(bytes, ContentType.parse(contentType)))
        }
        check(response.status.isSuccess()) { "Upload failed (${response.status.value}): ${response.bodyAsText()}" }
        return response
    }

    suspend fun login(email: String, password: String): LoginResult =
        loginResult(send(HttpMethod.Post, "/auth/v1/token", mapOf("grant_type" to "password"), authorized = false) {
            setJsonBody(toJson(mapOf("email" to email, "password" to password)))
        })

    suspend fun refreshSession(refreshToken: String): LoginResult =
        loginResult(send(HttpMethod.Post, "/auth/v1/token", mapOf("grant_type" to "refresh_token"), authorized = false) {
            setJsonBody(toJson(mapOf("refresh_token" to refreshToken)))
        })

    suspend fun signUp(email: String, password: String): SignUpResult {
        val response = send(HttpMethod.Post, "/auth/v1/signup", authorized = false) {
            setJsonBody(toJson(mapOf("email" to email, "password" to password)))
        }
        val text = response.bodyAsText()
        if (!response.status.isSuccess()) return SignUpResult.Failure(response.status.value, errorMessage(text), text)
        val session = runCatching { json.decodeFromString<SupabaseLoginResponseDto>(text) }.getOrNull()
        return SignUpResult.Success(session)
    }

    /** Sets a new password for the logged-in user; throws when Auth refuses it. */
    suspend fun changePassword(newPassword: String) {
        val response = send(HttpMethod.Put, "/auth/v1/user") {
            setJsonBody(toJson(mapOf("password" to newPassword)))
        }
        check(response.status.isSuccess()) { errorMessage(response.bodyAsText()) }
    }

    /** Sends a password-reset code to [email]; throws when Auth refuses. */
    suspend fun recover(email: String) {
        val response = send(HttpMethod.Post, "/auth/v1/recover", authorized = false) {
            setJsonBody(toJson(mapOf("email" to email)))
        }
        check(response.status.isSuccess()) { errorMessage(response.bodyAsText()) }
    }

    /** Checks the e-mailed code [token] of [type] ("recovery", "signup") for [email]; a valid code opens a session. */
    suspend fun verifyOtp(type: String, email: String, token: String): LoginResult =
        loginResult(send(HttpMethod.Post, "/auth/v1/verify", authorized = false) {
            setJsonBody(toJson(mapOf("type" to type, "email" to email, "token" to token)))
        })

    /** Sends the e-mail of [type] (e.g. "signup", with its code) to [email] again; throws when Auth refuses. */
    suspend fun resend(type: String, email: String) {
        val response = send(HttpMethod.Post, "/auth/v1/resend", authorized = false) {
            setJsonBody(toJson(mapOf("type" to type, "email" to email)))
        }
        check(response.status.isSuccess()) { errorMessage(response.bodyAsText()) }
    }

    private suspend fun loginResult(response: HttpResponse): LoginResult {
        val text = response.bodyAsText()
        return if (response.status.isSuccess()) {
            LoginResult.Success(json.decodeFromString<SupabaseLoginResponseDto>(text))
        } else {
            LoginResult.Failure(response.status.value, errorMessage(text), text)
        }
    }

    private fun errorMessage(text: String): String =
        runCatching {
            val obj = json.parseToJsonElement(text).jsonObject
            listOf("error_description", "msg", "message", "error")
                .firstNotNullOfOrNull { obj[it]?.jsonPrimitive?.contentOrNull }
        }.getOrNull() ?: text

    private suspend fun send(
        method: HttpMethod,
        path: String,
        params: Map<String, String> = emptyMap(),
        authorized: Boolean = true,
        block: HttpRequestBuilder.() -> Unit = {},
    ): HttpResponse {
        if (authorized && SupabaseSessionHolder.hasSession() && SupabaseSessionHolder.isAccessTokenExpired()) {
            sessionRefreshHandler?.invoke()
        }
        return http.request(baseUrl.trimEnd('/') + path) {
            this.method = method
            params.forEach { (key, value) -> parameter(key, value) }
            if (authorized) SupabaseSessionHolder.accessToken?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            block()
        }
    }

    private fun HttpRequestBuilder.setJsonBody(element: JsonElement) {
        setBody(TextContent(element.toString(), ContentType.Application.Json))
    }

    /** Maps, lists and plain values as they are; any other body through its @Serializable serializer. */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Array<*> -> JsonArray(value.map { toJson(it) })
        else -> Json.encodeToJsonElement(serializer(value.javaClass), value)
    }
}
