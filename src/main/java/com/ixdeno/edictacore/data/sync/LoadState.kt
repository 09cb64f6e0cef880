/*
 * Phases of list loading; EntityStore.replace sets LOADED, and clear returns to IDLE.
 */
package com.ixdeno.edictacore.data.sync

enum class LoadState {
    IDLE,
    INITIAL_LOADING,
    LOADING_MORE,
    REFRESHING,
    LOADED,
    ERROR
}
