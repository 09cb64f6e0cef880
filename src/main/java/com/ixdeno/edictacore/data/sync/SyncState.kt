/*
 * Per-entity sync status; PENDING_CREATE and PENDING_DELETE stop markPendingUpdate from overriding
 * them.
 */
package com.ixdeno.edictacore.data.sync

enum class SyncState {
    SYNCED,
    PENDING_CREATE,
    PENDING_UPDATE,
    PENDING_DELETE,
    SYNC_FAILED
}
