/*
 * A DisposableEffect result that calls HomeChromeStore.reset() whenever Compose disposes the
 * effect it belongs to.
 */
package com.ixdeno.edictagui.screen.people

import androidx.compose.runtime.DisposableEffectResult
import com.ixdeno.edictagui.screen.home.HomeChromeStore

internal class PeopleScreenDisposeEffect : DisposableEffectResult {
    override fun dispose() {
        HomeChromeStore.reset()
    }
}
