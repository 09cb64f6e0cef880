/*
 * Bundles sync status, attempt and success times, an error message and a local version, defaulting
 * to SYNCED with nothing recorded.
 */
package com.ixdeno.edictacore.data.sync

import kotlin.time.ExperimentalTime
import kotlin.time.Instant

@OptIn(ExperimentalTime::class)
data class SyncMetadata(
    val state: SyncState = SyncState.SYNCED,
    val lastSyncAttemptAt: Instant? = null,
    val lastSyncedAt: Instant? = null,
    val syncErrorMessage: String? = null,
    val localVersion: Long = 0L
)
