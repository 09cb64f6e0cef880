package com.ixdeno.zalratia

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.ixdeno.edictacore.app.AppState
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.Checkmark
import com.ixdeno.edictacore.app.Modal
import com.ixdeno.edictacore.app.Spinning
import com.ixdeno.edictagui.alert.EdictaComposeLoadingPresenter
import com.ixdeno.edictagui.alert.EdictaComposeModalPresenter
import com.ixdeno.edictagui.alert.EdictaComposeSuccessPresenter
import com.ixdeno.edictagui.alert.EdictaLoadingHost
import com.ixdeno.edictagui.alert.EdictaModalHost
import com.ixdeno.edictagui.alert.EdictaSuccessHost
import com.ixdeno.edictagui.navigation.AppNavHost
import com.ixdeno.edictagui.theme.EdictaTheme

@Composable
fun IxdeNoRoot(onExitApp: () -> Unit) {
    LaunchedEffect(Unit) {
        // Only an uninitialized store is moved to logged out; any state already set is kept.
        if (AppStore.state.value is AppState.Uninitialized) AppStore.setLoggedOut()
    }
    val state by AppStore.state.collectAsState()

    EdictaTheme {
        // remember keeps each presenter the same instance across recompositions, which the
        // identity checks on dispose rely on.
        val modalPresenter = remember { EdictaComposeModalPresenter() }
        val loadingPresenter = remember { EdictaComposeLoadingPresenter() }
        val successPresenter = remember { EdictaComposeSuccessPresenter() }

        LaunchedEffect(Unit) {
            Modal.presenter = modalPresenter
            Spinning.presenter = loadingPresenter
            Checkmark.presenter = successPresenter
        }
        DisposableEffect(Unit) {
            onDispose {
                // Clear a slot only if it still holds this root's presenter, so disposing an old
                // root cannot null out one that a newer root has already installed.
                if (Modal.presenter === modalPresenter) Modal.presenter = null
                if (Spinning.presenter === loadingPresenter) Spinning.presenter = null
                if (Checkmark.presenter === successPresenter) Checkmark.presenter = null
            }
        }
        Box(contentAlignment = Alignment.TopStart) {
            AppNavHost(state, onExitApp = onExitApp)
            // Box draws later children on top, so the modal, loading and success overlays stay
            // above the navigation content.
            EdictaModalHost(modalPresenter)
            EdictaLoadingHost(loadingPresenter)
            EdictaSuccessHost(successPresenter)
        }
    }
}
