/*
 * Per-entity sync status plus an optional failure message, held in EntityStore's map.
 */
package com.ixdeno.edictacore.data.sync

data class SyncInfo(
    val state: SyncState,
    val errorMessage: String? = null
)
