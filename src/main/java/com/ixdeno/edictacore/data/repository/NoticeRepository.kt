/*
 * Builds a push-notice request from a NoticeSignal and posts it to a Supabase edge function path.
 * The payload, the response status and the response body are all printed along the way, inside
 * safeCall.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.domain.NoticeSignal
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class NoticeRepository {
    suspend fun send(signal: NoticeSignal): Result<Unit> = safeCall {
        println("###### NoticeRepository.send called recipientId=${signal.recipientId} title=${signal.title}")

        // Top-level fields carry the recipient, sender and text. Everything specific to the notice
        // goes under the nested data object.
        val payload = buildJsonObject {
            put("recipientUserId", signal.recipientId.toString())
            put("senderId", signal.senderId.toString())
            put("title", signal.title)
            // A missing body is sent as an empty string rather than left out.
            put("body", signal.body ?: "")
            // The scheduledFor key is added only when a time is set.
            signal.scheduledFor?.let { put("scheduledFor", it.toString()) }
            putJsonObject("data") {
                put("type", "notice")
                // The enum constant's name is lowercased, so a constant named HIGH is sent as
                // high.
                put("severity", signal.severity.name.lowercase())
                signal.type?.let { put("signalType", it.jsonValue) }
            }
        }
        println("###### NoticeRepository.send payload=$payload")

        println("###### NoticeRepository.send posting to /functions/v1/FCM-push-test")
        val response = SupabaseHttpClient.postJson(
            path = "/functions/v1/FCM-push-test",
            jsonBody = Json.encodeToString(payload),
        )

        println("###### NoticeRepository.send response status=${response.status.value}")
        // The response text is read only to print it. The block returns Unit whatever the status.
        println("###### NoticeRepository.send response body=${response.bodyAsText()}")
    }
}
