/*
 * Holds one process-wide login session in mutable fields that only this object's methods write.
 * setSession and restoreFromStoredSession fill the fields and fix an absolute expiry time.
 * toStoredSessionOrNull makes a serializable snapshot that restoreFromStoredSession reads back,
 * and clear empties every field.
 */
package com.ixdeno.edictacore.supabase

import kotlin.time.Clock
import kotlinx.serialization.Serializable

object SupabaseSessionHolder {
    var accessToken: String? = null
        private set

    var refreshToken: String? = null
        private set

    var tokenType: String? = null
        private set

    var expiresIn: Long? = null
        private set

    var expiresAtEpochSeconds: Long? = null
        private set

    var userId: String? = null
        private set

    fun setSession(
        accessToken: String,
        refreshToken: String?,
        tokenType: String?,
        expiresIn: Long?,
        userId: String?,
    ) {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
        this.tokenType = tokenType
        this.expiresIn = expiresIn
        // Expiry is fixed when this is called: expiresIn 3600 at epoch 1000 gives 4600. A null
        // expiresIn leaves no expiry, so isAccessTokenExpired reports true.
        this.expiresAtEpochSeconds =
            expiresIn?.let {
                Clock.System.now().epochSeconds + it
            }
        this.userId = userId
    }

    // Treats the token as expired this many seconds before its actual expiry; no known expiry counts as expired.
    fun isAccessTokenExpired(
        leewaySeconds: Long = 30,
    ): Boolean {
        val expiresAt = expiresAtEpochSeconds ?: return true
        return Clock.System.now().epochSeconds >= (expiresAt - leewaySeconds)
    }

    /**
     * A blank token counts as no session here, yet toStoredSessionOrNull still snapshots it
     * because it only checks for null.
     */
    fun hasSession(): Boolean = !accessToken.isNullOrBlank()

    fun toStoredSessionOrNull(): StoredSession? {
        val access = accessToken ?: return null
        return StoredSession(
            access_token = access,
            refresh_token = refreshToken,
            token_type = tokenType,
            expires_in = expiresIn,
            expires_at = expiresAtEpochSeconds,
            user_id = userId,
        )
    }

    fun restoreFromStoredSession(session: StoredSession) {
        this.accessToken = session.access_token
        this.refreshToken = session.refresh_token
        this.tokenType = session.token_type
        this.expiresIn = session.expires_in
        // A saved absolute expiry wins. Only when it is missing is expires_in counted again from
        // now, which extends the lifetime by the time the session spent in storage.
        this.expiresAtEpochSeconds =
            session.expires_at ?: session.expires_in?.let { ttl ->
                Clock.System.now().epochSeconds + ttl
            }
        this.userId = session.user_id
    }

    fun clear() {
        accessToken = null
        refreshToken = null
        tokenType = null
        expiresIn = null
        expiresAtEpochSeconds = null
        userId = null
    }

    /**
     * The snake_case property names are the serialized keys, so renaming them changes the stored
     * format. Every field except access_token defaults to null, so records without those fields
     * still decode.
     */
    @Serializable
    data class StoredSession(
        val access_token: String,
        val refresh_token: String? = null,
        val token_type: String? = null,
        val expires_in: Long? = null,
        val expires_at: Long? = null,
        val user_id: String? = null,
    )
}
