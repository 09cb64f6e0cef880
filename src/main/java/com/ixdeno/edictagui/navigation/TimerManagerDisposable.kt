/*
 * Compose effect result that stops all of the manager's timers when the effect is disposed.
 */
package com.ixdeno.edictagui.navigation

import androidx.compose.runtime.DisposableEffectResult

import com.ixdeno.edictagui.timer.AppTimerManager

internal class TimerManagerDisposable(
    private val timerManager: AppTimerManager
) : DisposableEffectResult {
    override fun dispose() {
        timerManager.stopAll()
    }
}
