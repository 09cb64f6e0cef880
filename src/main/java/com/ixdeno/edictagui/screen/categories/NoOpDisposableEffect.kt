/*
 * A disposable-effect result whose dispose does nothing, for effects that need no cleanup.
 */
package com.ixdeno.edictagui.screen.categories

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposableEffect : DisposableEffectResult {
    override fun dispose() { /* no-op */ }
}
