/*
 * Keeps the single current StoredSession as one JSON string in private SharedPreferences, as the
 * AppStore.SessionStore implementation. load gives null when nothing is stored or decoding fails,
 * save overwrites the one key, and clear removes it. Writes use apply, so the disk write finishes
 * asynchronously.
 */
package com.ixdeno.android.session

import android.content.Context
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder.StoredSession
import kotlinx.serialization.json.Json

class AndroidSessionStore(context: Context) : AppStore.SessionStore {
    companion object {
        private const val PREFS_NAME = "edicta_session"
        private const val KEY_SESSION_JSON = "session_json"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode; encodeDefaults also
     * writes default-valued fields into the stored string.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    override fun load(): StoredSession? {
        println("###### AndroidSessionStore.load called")
        try {
            println("###### AndroidSessionStore.load prefsName=$PREFS_NAME keys=${prefs.all.keys}")
        } catch (e: Exception) {
            println("###### AndroidSessionStore.load could not list prefs keys: ${e.message}")
        }
        val raw = prefs.getString(KEY_SESSION_JSON, null)
        // A blank stored value is treated the same as a missing one.
        if (raw.isNullOrBlank()) {
            println("###### AndroidSessionStore.load no value for key=$KEY_SESSION_JSON")
            return null
        }
        println("###### AndroidSessionStore.load rawLength=${raw.length} rawPrefix=${raw.take(80).replace("\n", " ")}")
        return try {
            val session = json.decodeFromString(StoredSession.serializer(), raw)
            println("###### AndroidSessionStore.load decoded ok userId=${session.user_id} expiresAt=${session.expires_at}")
            session
        } catch (e: Exception) {
            println("###### AndroidSessionStore.load decode failed: ${e::class.simpleName}: ${e.message}")
            null
        }
    }

    override fun save(session: StoredSession) {
        println("###### AndroidSessionStore.save called with userId=${session.user_id}")
        val raw = try {
            json.encodeToString(StoredSession.serializer(), session)
        } catch (e: Exception) {
            // When encoding fails nothing is written, so the previously stored session remains.
            return
        }
        // apply updates the in-memory preferences at once, so a following load sees the new value
        // before it reaches disk.
        prefs.edit().putString(KEY_SESSION_JSON, raw).apply()
        println("###### AndroidSessionStore.save completed")
    }

    override fun clear() {
        prefs.edit().remove(KEY_SESSION_JSON).apply()
    }
}
