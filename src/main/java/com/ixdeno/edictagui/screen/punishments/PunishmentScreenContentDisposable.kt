/*
 * A disposable effect result whose dispose does nothing, so disposal releases nothing.
 */
package com.ixdeno.edictagui.screen.punishments

import androidx.compose.runtime.DisposableEffectResult

private class PunishmentScreenContentDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
