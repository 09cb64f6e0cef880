/*
 * Reads the bytes, MIME type and file extension of a content URI given as a string, using an
 * application context found by reflection rather than one passed in. The context is resolved
 * lazily on first use, so a failure to find it shows up as an IllegalStateException from the first
 * read. Every read runs on the IO dispatcher. readFileExtension asks readMime first and falls back
 * to the URI's last path segment only when that gives nothing usable.
 */
package com.ixdeno.edictacore.media

import android.app.Application
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.FileNotFoundException
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlatformFileReader {

    companion object {
        val shared: PlatformFileReader = PlatformFileReader()
    }

    /**
     * Resolved on first access; if resolution throws, lazy keeps no value and tries again on the
     * next access.
     */
    private val context: Context by lazy { resolveApplicationContext() }

    private fun resolveApplicationContext(): Context {
        return try {
            val activityThread = Class.forName("android.app.ActivityThread")
            val app = activityThread.getMethod("currentApplication").invoke(null)
            val appContext = (app as? Application)?.applicationContext
            appContext
                ?: throw IllegalStateException("Application context is null")
        } catch (_: Throwable) {
            // Any reflection failure or missing Application ends here as one
            // IllegalStateException, and the original cause is not attached.
            throw IllegalStateException(
                "PlatformFileReader requires an Android Application context. " +
                        "Could not resolve it via ActivityThread.currentApplication()."
            )
        }
    }

    suspend fun readBytes(uriString: String): ByteArray = withContext(Dispatchers.IO) {
        val uri = Uri.parse(uriString)
        // The whole stream is loaded into memory; a null stream from the resolver becomes
        // FileNotFoundException.
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw FileNotFoundException("Could not open input stream for uri=$uriString")
    }

    suspend fun readMime(uriString: String): String? = withContext(Dispatchers.IO) {
        val uri = Uri.parse(uriString)

        // 1) ContentResolver
        context.contentResolver.getType(uri)?.takeIf { it.isNotBlank() }?.let { return@withContext it }

        // 2) Fallback por nombre de path (si existe)
        val path = uri.lastPathSegment
        if (!path.isNullOrBlank()) {
            URLConnection.guessContentTypeFromName(path)?.let { return@withContext it }
        }

        null
    }

    suspend fun readFileExtension(uriString: String): String? = withContext(Dispatchers.IO) {
        // Prioridad: MIME -> extensión típica
        val mime = readMime(uriString)
        if (!mime.isNullOrBlank()) {
            // For example, image/jpeg maps to jpg; a null or blank mapping falls through to the
            // path.
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)?.let {
                if (it.isNotBlank()) return@withContext it.lowercase()
            }
        }

        // Fallback: intentar sacar extensión del nombre de path
        val path = Uri.parse(uriString).lastPathSegment ?: return@withContext null
        val dot = path.lastIndexOf('.')
        // Rejects names with no dot, a dot only at the start (.nomedia gives dot 0), or a trailing
        // dot; photo.JPG yields jpg.
        if (dot <= 0 || dot == path.length - 1) return@withContext null

        path.substring(dot + 1).lowercase()
    }
}
