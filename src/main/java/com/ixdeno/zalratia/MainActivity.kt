/*
 * Boots the Android app: the activity fixes the base context's locale, sets up event hosts, theme,
 * session storage and notifications, then hosts the Compose root. A Firebase Cloud Messaging token
 * is fetched in the background and kept in pendingFcmToken until AppStore reports a logged-in
 * state, and only then is it sent through DeviceTokenUseCase. Two paths can trigger that send: the
 * token callback and a coroutine collecting AppStore.state. IxdeNoRoot installs the modal, loading
 * and success presenters and stacks their hosts over the navigation graph.
 */
package com.ixdeno.zalratia

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.ixdeno.android.session.AndroidSessionStore
import com.ixdeno.edictacore.app.AppState
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.DeviceTokenRepository
import com.ixdeno.edictacore.device.DeviceInfoProvider
import com.ixdeno.edictacore.domain.PlatformType
import com.ixdeno.edictacore.events.AppScope
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessEventHost
import com.ixdeno.edictacore.events.BusinessResultEventHost
import com.ixdeno.edictacore.notice.AndroidNoticePresenter
import com.ixdeno.edictacore.notice.globalNoticePresenter
import com.ixdeno.edictacore.usecase.DeviceTokenUseCase
import com.ixdeno.edictagui.localization.AppLanguage
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeKey
import com.ixdeno.edictagui.theme.ThemeManager
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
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

class MainActivity : ComponentActivity() {

    private val deviceTokenUseCase = DeviceTokenUseCase(DeviceTokenRepository())
    private val deviceInfoProvider = DeviceInfoProvider()

    /**
     * Holds a fetched token that has not been synced yet; null means nothing is waiting.
     */
    private var pendingFcmToken: String? = null
    /**
     * Kept so the collector can be cancelled on re-subscription and in onDestroy.
     */
    private var appStateObserverJob: Job? = null
    /**
     * Kept so onDestroy can tell whether the global presenter is still this activity's one.
     */
    private var noticePresenter: AndroidNoticePresenter? = null

    /**
     * Registered as a field so it exists before the activity is started, as the Activity Result
     * API requires; the result is only logged.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            println("[MainActivity] POST_NOTIFICATIONS granted=$granted")
        }

    override fun attachBaseContext(newBase: Context) {
        // Resources of this activity resolve with German, whatever the device language is; the T
        // language set in onCreate is configured separately.
        val locale = Locale.GERMAN

        Locale.setDefault(locale)

        // Copies the incoming configuration so only the locale changes and the original object
        // stays untouched.
        val config = Configuration(newBase.resources.configuration)
        config.setLocales(LocaleList(locale))

        val context = newBase.createConfigurationContext(config)

        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Event hosts are initialized before any screen or deep link callback can send business
        // events.
        BusinessEventHost.init()
        BusinessResultEventHost.init()

        ThemeManager.setTheme(ThemeKey.EDICTA_GREEN)

        T.setLanguage(AppLanguage.EN)

        // Wichtig: AppStore vor dem ersten Compose-Content konfigurieren.
        AppStore.sessionStore = AndroidSessionStore(applicationContext)

        noticePresenter = AndroidNoticePresenter(applicationContext)
        // Published globally so code outside this activity can post notices through it.
        globalNoticePresenter = noticePresenter

        // Channels are created before any notice can be shown.
        noticePresenter?.initializeChannels()

        ensureNotificationPermission()

        fetchFcmToken()

        observeLoggedInStateForDeviceTokenSync()

        setContent {
            IxdeNoRoot(
                deepLinkUri = intent?.data?.toString(),
                onExitApp = { finishAffinity() }
            )
        }
    }

    /**
     * Below API 33 (TIRAMISU) notifications need no runtime grant, so on API 32 this returns at
     * once; on 33 or higher it asks only when the permission is still missing.
     */
    private fun ensureNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }

        val hasPermission =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

        if (!hasPermission) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun fetchFcmToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    println("###### FCM token fetch failed: ${task.exception}")
                    return@addOnCompleteListener
                }

                val token = task.result
                println("###### FCM token fetched")

                // Stored first, so that if the user is not logged in yet, the state collector can
                // send it later.
                pendingFcmToken = token
                trySyncPendingFcmToken()
            }
    }

    private fun observeLoggedInStateForDeviceTokenSync() {
        // Cancelling any earlier collector avoids two subscribers each triggering a sync.
        appStateObserverJob?.cancel()

        appStateObserverJob = AppScope.launch {
            // collectLatest drops work for a state that is already replaced; each LoggedIn
            // emission retries the pending token.
            AppStore.state.collectLatest { appState ->
                if (appState is AppState.LoggedIn) {
                    trySyncPendingFcmToken()
                }
            }
        }
    }

    fun trySyncPendingFcmToken() {
        // Captured into a local so the coroutine sends this exact value even if the field changes
        // meanwhile.
        val token = pendingFcmToken ?: return

        val appState = AppStore.state.value

        // Returning keeps the token pending; the state collector calls this again on the next
        // LoggedIn emission.
        if (appState !is AppState.LoggedIn) {
            return
        }

        AppScope.launch {
            val deviceId = deviceInfoProvider.getDeviceId()

            deviceTokenUseCase.syncCurrentToken(
                deviceId = deviceId,
                token = token,
                platform = PlatformType.ANDROID,
                isSandbox = false
            )

            // Cleared only after syncCurrentToken returns, so if it throws, the token stays
            // pending for a later attempt.
            pendingFcmToken = null
        }
    }

    override fun onDestroy() {
        appStateObserverJob?.cancel()

        // Identity check: a presenter installed by another instance is left in place.
        if (globalNoticePresenter === noticePresenter) {
            globalNoticePresenter = null
        }

        noticePresenter = null

        super.onDestroy()
    }
}

@Composable
fun IxdeNoRoot(deepLinkUri: String? = null, onExitApp: () -> Unit) {
    // Runs once when the root enters composition and moves an Uninitialized store to logged out,
    // so navigation gets a concrete state.
    LaunchedEffect(Unit) {
        if (AppStore.state.value is AppState.Uninitialized) AppStore.setLoggedOut()
    }
    val state by AppStore.state.collectAsState()

    EdictaTheme {
        // remember keeps the same presenter objects across recompositions, which the identity
        // checks on dispose depend on.
        val modalPresenter = remember { EdictaComposeModalPresenter() }
        val loadingPresenter = remember { EdictaComposeLoadingPresenter() }
        val successPresenter = remember { EdictaComposeSuccessPresenter() }

        LaunchedEffect(Unit) {
            Modal.presenter = modalPresenter
            Spinning.presenter = loadingPresenter
            Checkmark.presenter = successPresenter
        }
        // On leaving composition each global slot is cleared only if it still points to this
        // root's presenter.
        DisposableEffect(Unit) {
            onDispose {
                if (Modal.presenter === modalPresenter) Modal.presenter = null
                if (Spinning.presenter === loadingPresenter) Spinning.presenter = null
                if (Checkmark.presenter === successPresenter) Checkmark.presenter = null
            }
        }
        Box(contentAlignment = Alignment.TopStart) {
            AppNavHost(
                state,
                deepLinkUri = deepLinkUri,
                onRegistrationDeepLink = { BusinessEventBus.send(BusinessEvent.RegistrationGetPreliminarySession(it)) },
                onExitApp = onExitApp
            )
            // Box draws later children on top, so the success host overlays loading, which
            // overlays the modal, which overlays navigation.
            EdictaModalHost(modalPresenter)
            EdictaLoadingHost(loadingPresenter)
            EdictaSuccessHost(successPresenter)
        }
    }
}
