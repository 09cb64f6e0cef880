/*
 * Holds the active flag and label that EdictaSuccessHost reads; show sets both, hide clears both,
 * and reset only calls hide.
 */
package com.ixdeno.edictagui.alert

import androidx.compose.runtime.mutableStateOf
import com.ixdeno.edictacore.app.CheckmarkPresenter
import com.ixdeno.edictacore.app.CheckmarkState

/** Bridges `CheckmarkState` to the Compose [EdictaSuccessHost]. */
class EdictaComposeSuccessPresenter : CheckmarkPresenter {
    internal var active = mutableStateOf(false)
    internal var label = mutableStateOf<String?>(null)

    /**
     * Of the core state, only its label is used.
     */
    override fun show(state: CheckmarkState) {
        show(label = state.label)
    }

    fun show(label: String? = null) {
        this.label.value = label
        active.value = true
    }

    fun hide() {
        active.value = false
        label.value = null
    }

    fun reset() {
        hide()
    }
}
