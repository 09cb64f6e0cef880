package com.ixdeno.edictacore.data.sync

import java.util.UUID

interface SyncableEntity {
    val id: UUID
    var syncState: SyncState

    /**
     * Invoked after every sync-state mutation. May be `null`, in which
     * case nothing is notified.
     */
    var onChanged: (() -> Unit)?

    fun markPendingUpdate() {
        // Only a SYNCED entity becomes PENDING_UPDATE; any other state is kept and onChanged is
        // not called.
        if (syncState == SyncState.SYNCED) {
            syncState = SyncState.PENDING_UPDATE
            onChanged?.invoke()
        }
    }

    fun markSynced() {
        syncState = SyncState.SYNCED
        onChanged?.invoke()
    }

    fun markSyncFailed() {
        syncState = SyncState.SYNC_FAILED
        onChanged?.invoke()
    }
}
