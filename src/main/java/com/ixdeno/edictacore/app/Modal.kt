/*
 * Global slot for the modal presenter, which showError requires before use.
 */
package com.ixdeno.edictacore.app

object Modal {
    var presenter: ModalPresenter? = null
}
