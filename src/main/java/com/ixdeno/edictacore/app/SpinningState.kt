/*
 * Immutable spinner display state; label equality decides whether showSpinning issues an update.
 */
package com.ixdeno.edictacore.app

data class SpinningState(
    val label: String? = null
)
