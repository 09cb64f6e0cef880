/*
 * Drives the user's Supabase session: password login, restoring a stored session at start,
 * refreshing tokens and logout. Each successful path writes the tokens into SupabaseSessionHolder,
 * loads the profile and preferences for the user id, marks AppStore logged in, runs the capability
 * hook and sends UserLoginSuccessful. Most failing paths clear the holder and then either set
 * AppStore logged out or record an error. SupabaseHttpClient can also trigger token refresh
 * through the handler registered at construction, and one lock shared by all instances serialises
 * those refreshes. Where Throwables are caught, cancellation is rethrown rather than logged.
 */
package com.ixdeno.edictacore.usecase

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.PreferenceRepository
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.device.DeviceInfoProvider
import com.ixdeno.edictacore.domain.CapabilityType
import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Login, automatische Session-Wiederherstellung aus dem Store und Logout über Supabase.
 * Nach erfolgreichem Login/Restore werden die Capabilities über `registerCapabilitiesAfterLogin` angemeldet.
 */
class UserLoginUseCase(
    private val registerCapabilitiesAfterLogin: suspend () -> Unit = {
        // registerCapabilities liefert bei Fehler eine Meldung, sonst null.
        val error = CapabilityInitializer(DeviceInfoProvider()).registerCapabilities(
            capabilities = listOf(CapabilityType.MESSAGES)
        )
        if (error != null) {
            // A failure is only printed and the lambda returns normally, so the caller goes on
            // with the login.
            println("###### UserLoginUseCase: registerCapabilities failed: $error")
        } else {
            println("###### UserLoginUseCase: registerCapabilities ok")
        }
    }
) {

    // The mutex sits in the companion, so every instance shares one lock and refreshes started
    // from different instances also wait for each other.
    companion object {
        // Verhindert parallele Refresh-Token-Exchanges.
        private val sessionRefreshMutex = Mutex()
    }

    // Each new instance hands its own refreshCurrentSession to the client, so construction alone
    // wires the refresh path, even before login or restore is called.
    init {
        // Registriert refreshCurrentSession als Refresh-Handler des Supabase-HttpClients.
        SupabaseHttpClient.setSessionRefreshHandler { refreshCurrentSession() }
    }

    /**
     * Führt den Refresh-Token-Exchange sequentiell aus.
     * - Erfolg: neue Session wird im Holder gesetzt und über den AppStore persistiert.
     * - Fehlerantwort: Session wird verworfen und die App geht auf Logged-out.
     * - Ausnahme: wird nur geloggt, Ergebnis ist false.
     */
    private suspend fun refreshCurrentSession(): Boolean {
        // A caller waiting on the lock reads the refresh token only after the previous holder has
        // finished, so it sees whatever token the earlier refresh stored or cleared.
        return sessionRefreshMutex.withLock {
            val refreshToken = SupabaseSessionHolder.refreshToken
            // Both null and blank count as missing, and the session is dropped here in the same
            // way as after a rejected refresh.
            if (refreshToken.isNullOrBlank()) {
                println("###### UserLoginUseCase.refreshCurrentSession skipped: no refresh token")
                SupabaseSessionHolder.clear()
                AppStore.setLoggedOut()
                return@withLock false
            }

            // An exception only logs and returns false, leaving the holder and store unchanged;
            // the caller decides whether that ends the session.
            val result = try {
                SupabaseHttpClient.refreshSession(refreshToken)
            } catch (t: Throwable) {
                // Rethrowing keeps coroutine cancellation from being logged and reported as an
                // ordinary refresh failure.
                if (t is CancellationException) throw t
                logFailure("Session Refresh", t)
                return@withLock false
            }

            when (result) {
                is LoginResult.Success -> {
                    println(
                        "###### Session Refresh (success) " +
                            "userId=${result.session.user?.id} " +
                            "expiresIn=${result.session.expires_in}"
                    )
                    // The new refresh token replaces the old one, so the next waiter on the lock
                    // uses it.
                    SupabaseSessionHolder.setSession(
                        accessToken = result.session.access_token,
                        refreshToken = result.session.refresh_token,
                        tokenType = result.session.token_type,
                        expiresIn = result.session.expires_in,
                        userId = result.session.user?.id
                    )
                    // This runs after setSession, so it comes once the holder has the new tokens.
                    AppStore.persistCurrentSession()
                    true
                }

                is LoginResult.Failure -> {
                    println(
                        "###### Session Refresh (failure) " +
                            "status=${result.status} " +
                            "message=${result.message}"
                    )
                    // A failure answer from the server ends the session, unlike the exception path
                    // above, which keeps it.
                    SupabaseSessionHolder.clear()
                    AppStore.setLoggedOut()
                    false
                }
            }
        }
    }

    // Only the class simple name and message are printed, not the stack trace.
    private fun logFailure(prefix: String, t: Throwable) {
        println("###### $prefix (failure) ${t::class.simpleName}: ${t.message}")
    }

    suspend fun trySessionRestore(): Boolean {
        // When nothing is stored, this returns false without touching the holder or the store.
        // The store's session is now in the holder with the end it was stored with; setting it
        // again from expires_in would make a token that has long expired look fresh.
        AppStore.restoreSessionFromStoreOrNull() ?: return false

        // Reagiere bereits vor REST-Call auf abgelaufenes Token.
        if (SupabaseSessionHolder.isAccessTokenExpired()) {
            // A refresh that threw leaves the holder intact, so the clear and logout below also
            // cover that case.
            AppStore.setLoading("refresh_session")
            if (!refreshCurrentSession()) {
                SupabaseSessionHolder.clear()
                AppStore.setLoggedOut()
                return false
            }
        }

        AppStore.setLoading("restore_profile_and_preferences")

        // After a refresh this is the user id from the new session, otherwise the one restored
        // from the store.
        val uid = SupabaseSessionHolder.userId
        if (uid.isNullOrBlank()) {
            SupabaseSessionHolder.clear()
            AppStore.setLoggedOut()
            return false
        }

        // No try surrounds the parse or the repository calls, so their exceptions propagate to the
        // caller.
        val uuid = uuidFrom(uid)
        val profile = ProfileRepository().get(uuid)
        if (profile == null) {
            SupabaseSessionHolder.clear()
            AppStore.setLoggedOut()
            return false
        }

        // Missing preferences fall back to defaults, whereas a missing profile ends the session.
        val prefs = PreferenceRepository().get(uuid) ?: Preference.default()
        AppStore.setLoggedIn(profile = profile, preferences = prefs)
        // runCatching also catches cancellation, hence the rethrow; any other failure is only
        // printed, and the login stays in place.
        runCatching {
            registerCapabilitiesAfterLogin()
        }.onFailure { error ->
            if (error is CancellationException) throw error
            println("###### UserLoginUseCase: registerCapabilitiesAfterLogin crashed: ${error.message}")
        }
        BusinessResultEventBus.send(BusinessResultEvent.UserLoginSuccessful)

        return true
    }

    suspend fun login(data: UserLoginData) {
        // The finally block hides the spinner on every exit from the try, including the early
        // return and a rethrown cancellation, so the profile loading below runs without it.
        showSpinning()
        AppStore.setLoading("login")
        val result = try {
            SupabaseHttpClient.login(email = data.email, password = data.password)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            logFailure("User Login", t)
            SupabaseSessionHolder.clear()
            AppStore.setLoggedOut()
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_login_error",
                message = "info_network_error",
                confirmText = "action_ok"
            )
            return
        } finally {
            hideSpinning()
        }

        when (result) {
            is LoginResult.Success -> {
                println(
                    "###### User Login (success) " +
                        "userId=${result.session.user?.id} " +
                        "expiresIn=${result.session.expires_in}"
                )

                // The session is stored before the user id is checked, and the branches below
                // clear it again if the id or the profile is missing.
                SupabaseSessionHolder.setSession(
                    accessToken = result.session.access_token,
                    refreshToken = result.session.refresh_token,
                    tokenType = result.session.token_type,
                    expiresIn = result.session.expires_in,
                    userId = result.session.user?.id
                )

                AppStore.setLoading("load_profile_and_preferences")

                val uid = result.session.user?.id
                // This branch and the missing profile branch record an error through setError
                // instead of calling setLoggedOut, and only this one shows a warning instead of an
                // error.
                if (uid.isNullOrBlank()) {
                    SupabaseSessionHolder.clear()
                    AppStore.setError("Login ok, aber session.user.id fehlt")
                    showError(
                        severity = EdictaSeverity.WARNING,
                        title = "dialog_login_error",
                        message = "info_login_error",
                        confirmText = "action_ok"
                    )
                    return
                }

                val uuid = uuidFrom(uid)
                val profile = ProfileRepository().get(uuid)
                if (profile == null) {
                    SupabaseSessionHolder.clear()
                    AppStore.setError("Kein Profile gefunden für id=$uid (profiles.id)")
                    showError(
                        severity = EdictaSeverity.ERROR,
                        title = "dialog_login_error",
                        message = "info_login_error",
                        confirmText = "action_ok"
                    )
                    return
                }

                // Same tail as in trySessionRestore: default preferences if none are stored,
                // capability hook failures are only printed, then the success event.
                val prefs = PreferenceRepository().get(uuid) ?: Preference.default()
                AppStore.setLoggedIn(profile = profile, preferences = prefs)
                runCatching {
                    registerCapabilitiesAfterLogin()
                }.onFailure { error ->
                    if (error is CancellationException) throw error
                    println("###### UserLoginUseCase: registerCapabilitiesAfterLogin crashed: ${error.message}")
                }
                BusinessResultEventBus.send(BusinessResultEvent.UserLoginSuccessful)
            }

            is LoginResult.Failure -> {
                println(
                    "###### User Login (failure) " +
                        "status=${result.status} " +
                        "message=${result.message}"
                )
                // A server rejection and a network exception both clear the holder and log out.
                // Both use the same dialog title; the rejection shows info_login_error, the
                // exception info_network_error.
                SupabaseSessionHolder.clear()
                AppStore.setLoggedOut()
                showError(
                    severity = EdictaSeverity.ERROR,
                    title = "dialog_login_error",
                    message = "info_login_error",
                    confirmText = "action_ok"
                )
            }
        }
    }

    // The holder is cleared first, then the store, and navigation to the login screen is sent only
    // after both.
    suspend fun logout() {
        println("###### User Logout")
        SupabaseSessionHolder.clear()
        AppStore.logoutAndClearSession()
        NavigationEventBus.send(NavigationEvent.ShowLoginScreen)
    }
}
