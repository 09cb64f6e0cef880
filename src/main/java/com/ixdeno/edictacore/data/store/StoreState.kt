/*
 * Immutable snapshot of one store's items, load progress, paging and error state.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.data.sync.LoadState
import com.ixdeno.edictacore.data.sync.SyncTracked

/**
 * EntityStore.upsert increments version, while replace leaves it unchanged.
 */
data class StoreState<T>(
    val items: List<SyncTracked<T>> = emptyList(),
    val loadState: LoadState = LoadState.IDLE,
    val hasMore: Boolean = true,
    val initialLoaded: Boolean = false,
    val errorMessage: String? = null,
    val version: Long = 0L
)
