/*
 * Pairs a modal error with a deferred that is later completed with a Boolean.
 */
package com.ixdeno.edictagui.alert

import com.ixdeno.edictacore.app.ModalError
import kotlinx.coroutines.CompletableDeferred

data class ActiveModal(
    val error: ModalError,
    val deferred: CompletableDeferred<Boolean>
)
