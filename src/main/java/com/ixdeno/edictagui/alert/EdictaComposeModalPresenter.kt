/*
 * Publishes each error as Compose state and suspends the caller until the UI completes the
 * deferred stored with it.
 */
package com.ixdeno.edictagui.alert

import androidx.compose.runtime.mutableStateOf
import com.ixdeno.edictacore.app.ModalError
import com.ixdeno.edictacore.app.ModalPresenter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Exposes `showError` calls as Compose state and suspends until the modal is answered. */
class EdictaComposeModalPresenter : ModalPresenter {
    internal var active = mutableStateOf<ActiveModal?>(null)
    private val modalLock = Mutex()

    /**
     * The lock stays held while awaiting, so a second error waits until the first is answered.
     */
    override suspend fun showError(error: ModalError): Boolean = modalLock.withLock {
        val deferred = CompletableDeferred<Boolean>()
        active.value = ActiveModal(error, deferred)
        deferred.await()
    }
}
