/*
 * A disposable-effect result whose dispose does nothing when the effect leaves.
 */
package com.ixdeno.edictagui.screen.tasks

import androidx.compose.runtime.DisposableEffectResult

class TasksScreenDisposableEffect : DisposableEffectResult {
    override fun dispose() {}
}
