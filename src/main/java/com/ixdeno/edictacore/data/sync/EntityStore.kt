/*
 * Holds an in-memory sorted list of syncable entities and a separate per-id sync-status map, each
 * exposed as a StateFlow. upsert, merge and replace insert entities and give any id without a
 * status a SYNCED entry. When onEntityChanged is supplied, they also hook each entity's onChanged
 * so later edits mark it PENDING_UPDATE and notify the caller. The mark methods write both the
 * entity's own syncState and the map entry, and do nothing for ids not in the list. clear resets
 * both flows.
 */
package com.ixdeno.edictacore.data.sync

import com.ixdeno.edictacore.data.store.StoreState
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class EntityStore<T : SyncableEntity>(
    private val sortItems: (List<SyncTracked<T>>) -> List<SyncTracked<T>>,
    private val onEntityChanged: ((UUID) -> Unit)? = null,
    private val loader: (suspend () -> List<T>)? = null
) {
    private val _state = MutableStateFlow(StoreState<T>())
    /**
     * Sync status is kept apart from items, so status changes do not emit a new StoreState.
     */
    private val _syncInfo = MutableStateFlow<Map<UUID, SyncInfo>>(emptyMap())

    val state: StateFlow<StoreState<T>> = _state

    fun observeState(): StateFlow<StoreState<T>> = _state

    fun observeSyncInfo(): StateFlow<Map<UUID, SyncInfo>> = _syncInfo

    /**
     * Linear search that returns null if the id is absent.
     */
    fun get(entityId: UUID): T? {
        return _state.value.items.firstOrNull { it.entity.id == entityId }?.entity
    }

    fun updateState(transform: (StoreState<T>) -> StoreState<T>) {
        _state.value = transform(_state.value)
    }

    fun markPendingCreate(entityId: UUID) {
        val entity = get(entityId) ?: return
        entity.syncState = SyncState.PENDING_CREATE
        _syncInfo.value = _syncInfo.value + (
            entityId to SyncInfo(state = SyncState.PENDING_CREATE)
        )
    }

    fun markPendingUpdate(entityId: UUID) {
        val entity = get(entityId) ?: return
        // The map entry wins over the entity's own field when both exist.
        val currentSyncInfo = _syncInfo.value[entityId]?.state ?: entity.syncState
        // An entity that is PENDING_CREATE or PENDING_DELETE keeps that status, while one that is
        // SYNC_FAILED or SYNCED becomes PENDING_UPDATE.
        if (currentSyncInfo == SyncState.PENDING_CREATE || currentSyncInfo == SyncState.PENDING_DELETE) {
            return
        }
        entity.syncState = SyncState.PENDING_UPDATE
        _syncInfo.value = _syncInfo.value + (
            entityId to SyncInfo(state = SyncState.PENDING_UPDATE)
        )
    }

    fun markSynced(entityId: UUID) {
        val entity = get(entityId) ?: return
        entity.syncState = SyncState.SYNCED
        _syncInfo.value = _syncInfo.value + (
            entityId to SyncInfo(state = SyncState.SYNCED)
        )
    }

    fun markSyncFailed(entityId: UUID, errorMessage: String? = null) {
        val entity = get(entityId) ?: return
        entity.syncState = SyncState.SYNC_FAILED
        _syncInfo.value = _syncInfo.value + (
            entityId to SyncInfo(state = SyncState.SYNC_FAILED, errorMessage = errorMessage)
        )
    }

    fun clearError(entityId: UUID) {
        // Keeps the status and drops only the message; it does nothing if the id has no entry.
        val current = _syncInfo.value[entityId] ?: return
        _syncInfo.value = _syncInfo.value + (entityId to current.copy(errorMessage = null))
    }

    fun upsert(entity: T) {
        prepareEntity(entity)
        // Removes any copy with the same id, so this id ends up once in the list.
        val merged = _state.value.items.filterNot { it.entity.id == entity.id } + SyncTracked(entity)
        val sorted = sortItems(merged)

        // An existing status such as PENDING_CREATE survives a repeated upsert; only unseen ids
        // start as SYNCED.
        if (!_syncInfo.value.containsKey(entity.id)) {
            entity.syncState = SyncState.SYNCED
            _syncInfo.value = _syncInfo.value + (entity.id to SyncInfo(state = SyncState.SYNCED))
        }

        // loadState and errorMessage are left as they were.
        _state.value = _state.value.copy(
            items = sorted,
            initialLoaded = true,
            version = _state.value.version + 1
        )
    }

    fun merge(items: List<SyncTracked<T>>) {
        // Incoming items replace existing ones with the same id
        val map = mutableMapOf<UUID, SyncTracked<T>>()
        (_state.value.items + items).forEach { tracked ->
            map[tracked.entity.id] = tracked
        }
        replace(map.values.toList())
    }

    fun replace(items: List<SyncTracked<T>>) {
        val sorted = sortItems(items)
        // Every entity gets the hook again, including ones already hooked, which just reassigns
        // onChanged.
        sorted.forEach { prepareEntity(it.entity) }
        sorted.forEach { tracked ->
            if (!_syncInfo.value.containsKey(tracked.entity.id)) {
                tracked.entity.syncState = SyncState.SYNCED
                _syncInfo.value = _syncInfo.value + (tracked.entity.id to SyncInfo(state = SyncState.SYNCED))
            }
        }
        // Marks loading finished and clears any list-level error.
        _state.value = _state.value.copy(
            items = sorted,
            loadState = LoadState.LOADED,
            initialLoaded = true,
            errorMessage = null
        )
    }

    fun clear() {
        // Back to defaults: version 0, hasMore true, loadState IDLE.
        _state.value = StoreState()
        _syncInfo.value = emptyMap()
    }

    private fun prepareEntity(entity: T) {
        // Without a callback, onChanged is left untouched.
        onEntityChanged?.let { callback ->
            entity.onChanged = {
                markPendingUpdate(entity.id)
                callback(entity.id)
            }
        }
    }
}
