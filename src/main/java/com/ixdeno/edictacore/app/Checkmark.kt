/*
 * Holds the globally registered checkmark presenter, which stays null until something assigns it.
 */
package com.ixdeno.edictacore.app

object Checkmark {
    var presenter: CheckmarkPresenter? = null
}
