/*
 * A disposable effect result whose dispose does nothing and releases nothing.
 */
package com.ixdeno.edictagui.screen.rules

import androidx.compose.runtime.DisposableEffectResult

internal class RulesScreenDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
