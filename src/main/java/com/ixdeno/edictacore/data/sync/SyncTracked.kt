package com.ixdeno.edictacore.data.sync

/**
 * Shared sync wrapper representation — pairs an entity with its
 * [SyncMetadata].
 */
data class SyncTracked<T>(
    val entity: T,
    val syncMetadata: SyncMetadata = SyncMetadata(),
)
