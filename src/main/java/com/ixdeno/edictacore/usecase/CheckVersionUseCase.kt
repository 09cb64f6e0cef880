/*
 * Fetches one version row from a Supabase REST endpoint and compares the installed app version
 * from AppStore with that platform's minimum and current versions. loadVersion turns every HTTP or
 * decoding problem into a failed Result, and checkVersion treats that as no restriction.
 * parseSemVer splits version strings into numeric parts, and compareVersions walks those parts in
 * order.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.device.DeviceInfoProvider
import com.ixdeno.edictacore.domain.PlatformType
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class CheckVersionUseCase {

 /* =========================
     DTO
     ========================= */

    @Serializable
    data class VersionRowDto(
        val current_version: String,
        val min_version: String,
        val ios_current_version: String,
        val ios_min_version: String,
        val android_current_version: String,
        val android_min_version: String
    )

    /**
     * Extra columns are ignored. A missing required field still throws and becomes a failed
     * Result.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Requests at most one row with the six version columns and decodes the body as a single
     * VersionRowDto object. A non-2xx status becomes a failure carrying the status code and body.
     * Any exception, including a decoding error, is returned as a failure rather than thrown.
     */
    private suspend fun loadVersion(): Result<VersionRowDto> {
        return try {
            val response: HttpResponse = SupabaseHttpClient.get(
                "/rest/v1/version",
                mapOf(
                    "select" to "current_version,min_version,ios_current_version,ios_min_version,android_current_version,android_min_version",
                    "limit" to "1"
                ),
                true
            )

            val body = response.bodyAsText()

            if (response.status.value in 200..299) {
                val rows: VersionRowDto = json.decodeFromString(VersionRowDto.serializer(), body)
                Result.success(rows)
            } else {
                val msg = "checkVersion failed (${response.status.value}): $body"
                Result.failure(IllegalStateException(msg))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // Returns false only when the installed version is below the required minimum.
    suspend fun checkVersion(): Boolean {
        // If the row cannot be loaded, the check passes, so a network or server problem does not
        // block the app.
        val row = loadVersion().getOrNull() ?: return true

        val appVersion = AppStore.AppVersion

        val platform = DeviceInfoProvider().getPlatform()
        val minVersion = when (platform) {
            PlatformType.IOS -> row.ios_min_version
            PlatformType.ANDROID -> row.android_min_version
        }

        val currentVersion = when (platform) {
            PlatformType.IOS -> row.ios_current_version
            PlatformType.ANDROID -> row.android_current_version
        }

        println("###### AppVersion: $appVersion")

        // The minimum is checked first and returns early, so an app below both versions sees only
        // the update-required error. An unparseable version compares as 0 and shows no dialog.
        if (compareVersions(appVersion, minVersion) < 0) {
            showError(
                title = "Update erforderlich",
                message = "Bitte aktualisiere die App auf mindestens Version $minVersion",
                confirmText = "Ok"
            )
            return false
        }

        // Being behind the current version only shows a notice, and the result stays true.
        if (compareVersions(appVersion, currentVersion) < 0) {
            showError(
                title = "Update verfügbar",
                message = "Eine neue Version $currentVersion ist verfügbar",
                confirmText = "Ok"
            )
        }

        return true
    }

}

/**
 * Drops one leading V or v and keeps the leading digits and dots, so "v1.2.3-beta" gives [1, 2,
 * 3]. Empty segments are skipped, and a segment too large for Int yields null.
 */
private fun parseSemVer(input: String?): SemVer? {
    val raw = input.orEmpty().trim()
        .removePrefix("V")
        .removePrefix("v")
        .takeWhile { it.isDigit() || it == '.' }

    if (raw.isBlank()) return null

    val parts = mutableListOf<Int>()
    for (part in raw.split('.')) {
        if (part.isBlank()) continue
        val number = part.toIntOrNull() ?: return null
        parts += number
    }

    return SemVer(parts)
}

/**
 * Compares two dotted numeric versions part by part, treating missing parts as 0.
 * Returns 0 when either version cannot be parsed.
 */
internal fun compareVersions(a: String, b: String): Int {
    val aVer = parseSemVer(a) ?: return 0
    val bVer = parseSemVer(b) ?: return 0
    val max = maxOf(aVer.parts.size, bVer.parts.size)
    // "1.2" against "1.2.1" pads to 1.2.0, and at index 2 it compares 0 with 1 and returns a
    // negative value.
    for (i in 0 until max) {
        val ai = aVer.parts.getOrElse(i) { 0 }
        val bi = bVer.parts.getOrElse(i) { 0 }
        if (ai != bi) return ai.compareTo(bi)
    }
    return 0
}
