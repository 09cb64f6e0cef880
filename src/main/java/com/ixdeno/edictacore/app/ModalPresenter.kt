/*
 * Contract whose suspending showError resolves to the Boolean that the top-level showError
 * returns.
 */
package com.ixdeno.edictacore.app

interface ModalPresenter {
    suspend fun showError(error: ModalError): Boolean
}
