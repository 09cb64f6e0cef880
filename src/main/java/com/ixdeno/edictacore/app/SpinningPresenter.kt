/*
 * Contract for displaying the spinner with a given state and for removing it again.
 */
package com.ixdeno.edictacore.app

interface SpinningPresenter {
    fun show(state: SpinningState = SpinningState())
    fun hide()
}
