/*
 * Contract for showing a checkmark, defaulting to a state with no label.
 */
package com.ixdeno.edictacore.app

interface CheckmarkPresenter {
    fun show(state: CheckmarkState = CheckmarkState())
}
