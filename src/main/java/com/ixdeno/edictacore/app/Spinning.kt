/*
 * Global spinner registry whose internal flags let showSpinning and hideSpinning skip redundant
 * calls.
 */
package com.ixdeno.edictacore.app

object Spinning {
    var presenter: SpinningPresenter? = null
    internal var isShown: Boolean = false
    internal var lastState: SpinningState = SpinningState()
}
