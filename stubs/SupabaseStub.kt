/*
 * Stand-in of the Supabase backend for tests and local runs, not the real service.
 * An HTTP server on a loopback port that answers the Supabase paths the app calls through
 * SupabaseHttpClient: a plain stand-in of Supabase Auth (/auth/v1: password sign-up and login,
 * token refresh, password change, the e-mailed codes of password reset and e-mail verification,
 * kept in an outbox instead of being mailed; with [SupabaseStub.confirmEmail] sign-up answers
 * without a session and "mails" a confirmation link that redirects to the app with one),
 * PostgREST (/rest/v1: tables, views and RPCs, see StubDatabase), Storage objects
 * (/storage/v1/object) and the Edge Functions delete-account and FCM-push-test (pushes are kept
 * in a list instead of being sent). Everything lives in memory while it runs; nothing exists at
 * start but the one `version` row.
 *
 * Tests: `val stub = SupabaseStub.start()`, then
 * `System.setProperty("edicta.supabase.url", stub.baseUrl)`, and `stub.stop()` at the end.
 * On its own: run [main] (class `stubs.SupabaseStubKt`), e.g. from the project folder
 * `mvn -q -o test-compile exec:java -Dexec.mainClass=stubs.SupabaseStubKt -Dexec.classpathScope=test -Dexec.args=54321`.
 */
package stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A push that FCM-push-test was asked to send: the [payload] as posted, for its recipient's [deviceTokens]. */
data class Push(val recipientUserId: String?, val deviceTokens: List<String>, val payload: JsonObject)

class SupabaseStub private constructor(port: Int, private val accessTokenTtlSeconds: Long, versionRow: JsonObject) {
    private class User(val id: String, val email: String, var password: String, var confirmedAt: String?)
    private class Session(val userId: String, val expiresAt: Instant)
    private class SentCode(val type: String, val code: String, val linkToken: String? = null)
    private class StoredObject(val bytes: ByteArray, val contentType: String)
    private class Reply(val status: Int, val body: ByteArray = ByteArray(0), val contentType: String = JSON_TYPE, val location: String? = null)

    private val lock = Any()
    private val db = StubDatabase(versionRow)
    private val users = LinkedHashMap<String, User>() // by lower-case e-mail
    private val accessTokens = HashMap<String, Session>()
    private val refreshTokens = HashMap<String, String>() // refresh token -> user id
    private val outbox = HashMap<String, MutableList<SentCode>>() // by lower-case e-mail
    private val objects = HashMap<String, StoredObject>() // by "bucket/path"
    private val pushLog = mutableListOf<Push>()
    private val random = SecureRandom()
    private val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "supabase-stub").apply { isDaemon = true } }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
        executor = this@SupabaseStub.executor
        start()
    }

    val port: Int get() = server.address.port

    /** `http://127.0.0.1:<port>`: the value for the system property `edicta.supabase.url`. */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** Creates an Auth user as sign-up does (no profile row) and answers its id. */
    fun createUser(email: String, password: String, verified: Boolean = false): String =
        synchronized(lock) { addUser(email, password).also { if (verified) it.confirmedAt = Instant.now().toString() }.id }

    /**
     * Auth's "Confirm email" setting (off: sign-up answers with a session at once). On, sign-up
     * answers without a session and "mails" a link; opening it confirms the address and redirects
     * to the app's callback with a session.
     */
    @Volatile var confirmEmail = false

    /** The confirmation link that sign-up "mailed" to [email] under [confirmEmail], or null. */
    fun linkSentTo(email: String): String? = synchronized(lock) {
        outbox[email.lowercase()]?.lastOrNull { it.linkToken != null }
            ?.let { "$baseUrl/auth/v1/verify?token=${it.linkToken}&type=${it.type}&redirect_to=$SITE_URL" }
    }

    /** The last code that recover or resend "mailed" to [email], or null. */
    fun codeSentTo(email: String): String? = synchronized(lock) { outbox[email.lowercase()]?.lastOrNull()?.code }

    /** Every push FCM-push-test was asked to send, oldest first. */
    val pushes: List<Push> get() = synchronized(lock) { pushLog.toList() }

    /** The rows of a table or view as they are now. */
    fun rows(table: String): List<JsonObject> = synchronized(lock) { db.rows(table) }

    companion object {
        private const val JSON_TYPE = "application/json; charset=utf-8"

        /** Where a confirmation link leads once it is opened (the project's site URL): the app. */
        private const val SITE_URL = "edicta://auth/callback"

        /**
         * Starts the stand-in on [port] of 127.0.0.1 (0: a free one). Its `version` row names
         * [currentVersion] and [minVersion] for every platform; access tokens live
         * [accessTokenTtlSeconds].
         */
        fun start(
            port: Int = 0,
            currentVersion: String = "1.0.0",
            minVersion: String = currentVersion,
            accessTokenTtlSeconds: Long = 3600,
        ): SupabaseStub = SupabaseStub(port, accessTokenTtlSeconds, buildJsonObject {
            put("id", 1)
            for (prefix in listOf("", "ios_", "android_")) {
                put("${prefix}current_version", currentVersion)
                put("${prefix}min_version", minVersion)
            }
        })
    }

    // ----- HTTP -----

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes()
            synchronized(lock) { route(exchange.requestMethod, exchange.requestURI.path, query(exchange.requestURI.rawQuery), exchange.requestHeaders, body) }
        } catch (e: StubHttpException) {
            Reply(e.status, e.body.toString().toByteArray())
        } catch (e: Exception) {
            Reply(500, buildJsonObject { put("message", e.toString()) }.toString().toByteArray())
        }
        exchange.use {
            it.responseHeaders.set("Content-Type", reply.contentType)
            reply.location?.let { location -> it.responseHeaders.set("Location", location) }
            it.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) it.responseBody.write(reply.body)
        }
    }

    private fun query(raw: String?): List<Pair<String, String>> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }

    private fun route(method: String, path: String, params: List<Pair<String, String>>, headers: Headers, body: ByteArray): Reply = when {
        path.startsWith("/auth/v1/") -> auth(method, path.removePrefix("/auth/v1/"), params, headers, body)
        path.startsWith("/storage/v1/object/public/") && method == "GET" -> download(path.removePrefix("/storage/v1/object/public/"))
        path.startsWith("/rest/v1/rpc/") ->
            result(db.rpc(path.removePrefix("/rest/v1/rpc/"), jsonBody(body) as? JsonObject ?: JsonObject(emptyMap()), bearer(headers)))
        // The version row is readable without a session (the anon role), as the start's version check reads it.
        path == "/rest/v1/version" && method == "GET" -> rest(method, "version", params, headers, body)
        path.startsWith("/rest/v1/") -> bearer(headers).let { rest(method, path.removePrefix("/rest/v1/"), params, headers, body) }
        path.startsWith("/storage/v1/object/") -> bearer(headers).let { storage(method, path.removePrefix("/storage/v1/object/"), headers, body) }
        path == "/functions/v1/delete-account" && method == "POST" -> deleteAccount(bearer(headers))
        path == "/functions/v1/FCM-push-test" && method == "POST" -> bearer(headers).let { push(jsonBody(body)) }
        else -> throw restError(404, "404", "No route for $method $path")
    }

    private fun json(status: Int, element: JsonElement, contentType: String = JSON_TYPE) = Reply(status, element.toString().toByteArray(), contentType)

    private fun result(value: Any): Reply =
        if (value is String) Reply(200, value.toByteArray(), "text/plain; charset=utf-8") else json(200, value as JsonElement)

    private fun jsonBody(body: ByteArray): JsonElement =
        if (body.isEmpty()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(body.decodeToString()) }.getOrElse { throw restError(400, "PGRST102", "Empty or invalid json") }

    /** The user id of a valid, unexpired `Authorization: Bearer` access token, else 401. */
    private fun bearer(headers: Headers): String {
        val token = headers.getFirst("Authorization")?.substringAfter(' ')?.trim()
        val session = accessTokens[token] ?: throw restError(401, "PGRST301", "No valid bearer token")
        if (session.expiresAt <= Instant.now()) throw restError(401, "PGRST301", "JWT expired")
        if (users.values.none { it.id == session.userId }) throw restError(401, "PGRST301", "User not found")
        return session.userId
    }

    // ----- PostgREST -----

    private fun rest(method: String, table: String, params: List<Pair<String, String>>, headers: Headers, body: ByteArray): Reply {
        val prefer = headers["Prefer"].orEmpty().flatMap { it.split(',') }.map { it.trim() }.toSet()
        val (status, rows) = when (method) {
            "GET" -> 200 to db.select(table, params)
            "POST" -> 201 to db.insert(table, jsonBody(body), params, prefer)
            "PATCH" -> 200 to db.update(table, jsonBody(body), params)
            "DELETE" -> 200 to db.delete(table, params)
            else -> throw restError(405, "PGRST117", "Unsupported HTTP method: $method")
        }
        if (method != "GET" && "return=representation" !in prefer) return Reply(if (method == "POST") 201 else 204)
        if (headers.getFirst("Accept")?.contains("application/vnd.pgrst.object+json") == true) {
            if (rows.size != 1) {
                throw restError(406, "PGRST116", "JSON object requested, multiple (or no) rows returned (${rows.size} rows)")
            }
            return json(status, rows.single(), "application/vnd.pgrst.object+json; charset=utf-8")
        }
        return json(status, JsonArray(rows))
    }

    // ----- Auth -----

    private fun auth(method: String, route: String, params: List<Pair<String, String>>, headers: Headers, body: ByteArray): Reply {
        val args = jsonBody(body) as? JsonObject ?: JsonObject(emptyMap())
        val email = args.str("email")?.trim()?.lowercase()
        return when ("$method $route") {
            "POST signup" -> addUser(email, args.str("password")).let { user ->
                if (!confirmEmail) return session(user)
                mail(user.email, "signup", withLink = true)
                json(200, userJson(user))
            }
            "GET verify" -> {
                val token = params.firstOrNull { it.first == "token" }?.second
                val user = users.values.firstOrNull { user -> outbox[user.email]?.removeIf { it.linkToken != null && it.linkToken == token } == true }
                    ?: throw authError(403, "otp_expired", "Email link is invalid or has expired")
                confirm(user)
                val session = newSession(user)
                val fragment = listOf("access_token", "expires_at", "expires_in", "refresh_token", "token_type")
                    .joinToString("&") { "$it=${session.str(it)}" }
                Reply(303, location = "${params.first { it.first == "redirect_to" }.second}#$fragment&type=signup")
            }
            "POST token" -> when (params.firstOrNull { it.first == "grant_type" }?.second) {
                "password" -> users[email]?.takeIf { it.password == args.str("password") }?.let(::session)
                    ?: throw invalidGrant("Invalid login credentials")
                "refresh_token" -> refreshTokens.remove(args.str("refresh_token"))
                    ?.let { id -> users.values.firstOrNull { it.id == id } }?.let(::session)
                    ?: throw invalidGrant("Invalid Refresh Token: Refresh Token Not Found")
                else -> throw authError(400, "unsupported_grant_type", "unsupported_grant_type")
            }
            "PUT user" -> {
                val userId = runCatching { bearer(headers) }.getOrElse { throw authError(401, "bad_jwt", "invalid JWT") }
                val user = users.values.first { it.id == userId }
                args.str("password")?.let { user.password = checkedPassword(it) }
                json(200, userJson(user))
            }
            "POST recover" -> {
                if (email != null && email in users) mail(email, "recovery")
                json(200, JsonObject(emptyMap()))
            }
            "POST resend" -> {
                if (email != null && email in users) mail(email, "signup")
                json(200, JsonObject(emptyMap()))
            }
            "POST verify" -> verify(args.str("type"), email, args.str("token"))
            else -> throw authError(404, "not_found", "No route for $method /auth/v1/$route")
        }
    }

    private fun authError(status: Int, code: String, message: String) = StubHttpException(status, buildJsonObject {
        put("code", status)
        put("error_code", code)
        put("msg", message)
    })

    private fun invalidGrant(description: String) = StubHttpException(400, buildJsonObject {
        put("error", "invalid_grant")
        put("error_description", description)
    })

    private fun addUser(email: String?, password: String?): User {
        val address = email?.trim()?.lowercase()
        if (address == null || !Regex("[^@\\s]+@[^@\\s]+").matches(address)) {
            throw authError(400, "validation_failed", "Unable to validate email address: invalid format")
        }
        if (address in users) throw authError(422, "user_already_exists", "User already registered")
        return User(UUID.randomUUID().toString(), address, checkedPassword(password), null).also { users[address] = it }
    }

    private fun checkedPassword(password: String?): String {
        if (password == null || password.length < 6) {
            throw StubHttpException(422, buildJsonObject {
                put("code", 422)
                put("error_code", "weak_password")
                put("msg", "Password should be at least 6 characters.")
                put("weak_password", buildJsonObject { put("reasons", JsonArray(listOf(JsonPrimitive("length")))) })
            })
        }
        return password
    }

    /** "Mails" a new 6-digit code of [type] to [email], and a link [withLink]; it replaces the earlier ones of that type. */
    private fun mail(email: String, type: String, withLink: Boolean = false) {
        val codes = outbox.getOrPut(email) { mutableListOf() }
        codes.removeIf { it.type == type }
        codes += SentCode(type, (random.nextInt(900_000) + 100_000).toString(), if (withLink) newToken() else null)
    }

    /** Checks a mailed code: "recovery" against the reset code, "signup"/"email" against the verification code (and confirms the e-mail). */
    private fun verify(type: String?, email: String?, token: String?): Reply {
        val codeType = when (type) {
            "recovery" -> "recovery"
            "signup", "email" -> "signup"
            else -> throw authError(400, "validation_failed", "Verify requires a verification type")
        }
        val user = users[email]
        val sent = outbox[email]?.firstOrNull { it.type == codeType && it.code == token?.trim() }
        if (user == null || sent == null) throw authError(403, "otp_expired", "Token has expired or is invalid")
        outbox.getValue(user.email).remove(sent)
        if (codeType == "signup") confirm(user)
        return session(user)
    }

    private fun confirm(user: User) {
        user.confirmedAt = Instant.now().toString()
        // As a trigger on auth.users would: the profile shows the e-mail as verified.
        db.update("profiles", JsonObject(mapOf("email_verified_at" to JsonPrimitive(user.confirmedAt))), listOf("id" to "eq.${user.id}"))
    }

    private fun newToken(): String = ByteArray(32).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    private fun session(user: User): Reply = json(200, newSession(user))

    /** A new session for [user]: an access token living accessTokenTtlSeconds and a one-use refresh token. */
    private fun newSession(user: User): JsonObject {
        val access = newToken()
        val refresh = newToken()
        val expiresAt = Instant.now().plusSeconds(accessTokenTtlSeconds)
        accessTokens[access] = Session(user.id, expiresAt)
        refreshTokens[refresh] = user.id
        return buildJsonObject {
            put("access_token", access)
            put("token_type", "bearer")
            put("expires_in", accessTokenTtlSeconds)
            put("expires_at", expiresAt.epochSecond)
            put("refresh_token", refresh)
            put("user", userJson(user))
        }
    }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", user.email)
        put("email_confirmed_at", user.confirmedAt)
    }

    // ----- Storage -----

    private fun storage(method: String, key: String, headers: Headers, body: ByteArray): Reply = when (method) {
        "POST", "PUT" -> {
            if (method == "POST" && key in objects && headers.getFirst("x-upsert") != "true") {
                throw StubHttpException(400, buildJsonObject {
                    put("statusCode", "409")
                    put("error", "Duplicate")
                    put("message", "The resource already exists")
                })
            }
            objects[key] = StoredObject(body, headers.getFirst("Content-Type") ?: "application/octet-stream")
            json(200, buildJsonObject {
                put("Key", key)
                put("Id", UUID.randomUUID().toString())
            })
        }
        "GET" -> download(key)
        "DELETE" -> {
            objects.remove(key) ?: throw objectNotFound()
            json(200, buildJsonObject { put("message", "Successfully deleted") })
        }
        else -> throw restError(405, "405", "Unsupported HTTP method: $method")
    }

    private fun download(key: String): Reply = objects[key]?.let { Reply(200, it.bytes, it.contentType) } ?: throw objectNotFound()

    private fun objectNotFound() = StubHttpException(404, buildJsonObject {
        put("statusCode", "404")
        put("error", "not_found")
        put("message", "Object not found")
    })

    // ----- Edge Functions -----

    /** delete-account: removes the caller's Auth user, its tokens and its profile row (with what cascades from it). */
    private fun deleteAccount(userId: String): Reply {
        users.values.removeIf { it.id == userId }
        accessTokens.values.removeIf { it.userId == userId }
        refreshTokens.values.removeIf { it == userId }
        db.delete("profiles", listOf("id" to "eq.$userId"))
        return json(200, buildJsonObject { put("success", true) })
    }

    /** FCM-push-test: keeps the push for the device tokens of recipientUserId. */
    private fun push(payload: JsonElement): Reply {
        val notice = payload as? JsonObject ?: throw restError(400, "400", "A JSON object is required")
        val recipient = notice.str("recipientUserId") ?: throw restError(400, "400", "recipientUserId is required")
        val tokens = db.select("device_token", listOf("user_id" to "eq.$recipient")).mapNotNull { it.str("token") }
        pushLog += Push(recipient, tokens, notice)
        return json(200, buildJsonObject {
            put("success", true)
            put("sent", tokens.size)
        })
    }
}

/**
 * Runs the stand-in on its own until the process ends. Port: the first argument, else the system
 * property `stub.port`, else 54321. The `version` row: system properties `stub.version.current`
 * and `stub.version.min` (default 1.0.0); access-token lifetime: `stub.token.ttl` seconds;
 * `-Dstub.auth.confirm_email=true` turns on [SupabaseStub.confirmEmail].
 */
fun main(args: Array<String>) {
    val current = System.getProperty("stub.version.current") ?: "1.0.0"
    val stub = SupabaseStub.start(
        port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull() ?: 54321,
        currentVersion = current,
        minVersion = System.getProperty("stub.version.min") ?: current,
        accessTokenTtlSeconds = System.getProperty("stub.token.ttl")?.toLongOrNull() ?: 3600,
    )
    stub.confirmEmail = System.getProperty("stub.auth.confirm_email").toBoolean()
    println("Supabase stand-in running at ${stub.baseUrl} (start the app with -Dedicta.supabase.url=${stub.baseUrl})")
}
