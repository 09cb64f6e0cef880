package com.ixdeno.edictagui.alert

import androidx.compose.runtime.mutableStateOf
import com.ixdeno.edictacore.app.SpinningPresenter
import com.ixdeno.edictacore.app.SpinningState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Holds `SpinningState` as Compose state; nested shows are counted until hidden again. */
class EdictaComposeLoadingPresenter : SpinningPresenter {
    internal var loadingCount = mutableStateOf(0)
    internal var loadingLabel = mutableStateOf<String?>(null)

    /**
     * Count and label change on the main thread, in the order of the calls and never inside a
     * composition: view models built in composition hide the spinner while use cases show it from
     * other threads, and such a change meanwhile fails that composition ("Unsupported concurrent
     * change during composition").
     */
    private fun onMain(change: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch { change() }
    }

    override fun show(state: SpinningState) = onMain {
        loadingCount.value = loadingCount.value + 1
        val label = state.label
        // A blank label keeps the current text, so a nested unlabelled show does not clear an
        // outer caller's label.
        if (!label.isNullOrBlank()) {
            loadingLabel.value = label
        }
    }

    fun show(label: String? = null) {
        show(SpinningState(label = label))
    }

    override fun hide() = onMain {
        // Clamped at zero so an extra hide cannot drive the count negative and absorb a later
        // show.
        loadingCount.value = (loadingCount.value - 1).coerceAtLeast(0)
        if (loadingCount.value == 0) {
            loadingLabel.value = null
        }
    }

    fun reset() {
        loadingCount.value = 0
        loadingLabel.value = null
    }
}
