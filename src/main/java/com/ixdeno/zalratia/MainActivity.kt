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

class MainActivity : ComponentActivity() {

    private val deviceTokenUseCase = DeviceTokenUseCase(DeviceTokenRepository())
    private val deviceInfoProvider = DeviceInfoProvider()

    private var pendingFcmToken: String? = null
    private var appStateObserverJob: Job? = null
    private var noticePresenter: AndroidNoticePresenter? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started; the result is only logged.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            println("[MainActivity] POST_NOTIFICATIONS granted=$granted")
        }

    /**
     * Resources resolve with a German configuration; Locale.setDefault also changes the
     * process-wide default locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val locale = Locale.GERMAN

        Locale.setDefault(locale)

        val config = Configuration(newBase.resources.configuration)
        config.setLocales(LocaleList(locale))

        val context = newBase.createConfigurationContext(config)

        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        BusinessEventHost.init()
        BusinessResultEventHost.init()

        ThemeManager.setTheme(ThemeKey.EDICTA_GREEN)

        T.setLanguage(AppLanguage.EN)

        // Wichtig: AppStore vor dem ersten Compose-Content konfigurieren.
        AppStore.sessionStore = AndroidSessionStore(applicationContext)

        noticePresenter = AndroidNoticePresenter(applicationContext)
        globalNoticePresenter = noticePresenter

        noticePresenter?.initializeChannels()

        ensureNotificationPermission()

        fetchFcmToken()

        observeLoggedInStateForDeviceTokenSync()

        setContent {
            IxdeNoRoot(
                onExit = { finishAffinity() }
            )
        }
    }

    private fun ensureNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that there is nothing
        // to request.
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

                // The token is kept pending so that, if no user is logged in yet, the login
                // observer can sync it later.
                pendingFcmToken = token
                trySyncPendingFcmToken()
            }
    }

    private fun observeLoggedInStateForDeviceTokenSync() {
        // Cancel any earlier collector so repeated calls never leave two observers syncing the
        // same token.
        appStateObserverJob?.cancel()

        appStateObserverJob = AppScope.launch {
            // Every LoggedIn emission retries the sync, which is a no-op once no token is pending.
            AppStore.state.collectLatest { appState ->
                if (appState is AppState.LoggedIn) {
                    trySyncPendingFcmToken()
                }
            }
        }
    }

    fun trySyncPendingFcmToken() {
        val token = pendingFcmToken ?: return

        val appState = AppStore.state.value

        if (appState !is AppState.LoggedIn) {
            return
        }

        AppScope.launch {
            val deviceId = deviceInfoProvider.getDeviceId()

            deviceTokenUseCase.syncCurrentToken(
                deviceId = deviceId,
                pushToken = token,
                platform = PlatformType.ANDROID,
                pushEnabled = false
            )

            // Cleared only after syncCurrentToken returns; if that call throws, the token stays
            // pending and is retried on the next LoggedIn state.
            pendingFcmToken = null
        }
    }

    override fun onDestroy() {
        appStateObserverJob?.cancel()

        // Clear the global only while it still points to this activity's presenter, so a presenter
        // set by a newer activity instance is not removed.
        if (globalNoticePresenter === noticePresenter) {
            globalNoticePresenter = null
        }

        noticePresenter = null

        super.onDestroy()
    }
}
