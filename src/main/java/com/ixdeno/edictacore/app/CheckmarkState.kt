/*
 * Immutable checkmark display state carrying an optional label, which is null by default.
 */
package com.ixdeno.edictacore.app

data class CheckmarkState(
    val label: String? = null
)
