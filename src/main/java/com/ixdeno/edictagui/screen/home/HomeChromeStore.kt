package com.ixdeno.edictagui.screen.home

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton holding the current [HomeChromeSpec].
 *
 * Write via [setSpec]; observe [spec]. Call [reset] to restore the default spec.
 */
object HomeChromeStore {
    private val _spec = MutableStateFlow(HomeChromeSpec())
    val spec: StateFlow<HomeChromeSpec> = _spec.asStateFlow()

    fun setSpec(spec: HomeChromeSpec) { _spec.value = spec }
    /**
     * Defaults compare equal, so StateFlow emits nothing when the spec is already default.
     */
    fun reset() { _spec.value = HomeChromeSpec() }
}
