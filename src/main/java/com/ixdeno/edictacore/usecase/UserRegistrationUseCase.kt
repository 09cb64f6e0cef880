package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.PreferenceRepository
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SignUpResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseLoginResponseDto
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import io.ktor.http.Url
import io.ktor.http.parseQueryString
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Registration: sign-up with e-mail and password, the preliminary session (at once, or from the
 * link of the registration e-mail), the first profile, and giving up.
 *
 * Once the preliminary session is held, BusinessResultEventHost opens the profile screen; once the
 * profile is saved, it opens the home screen.
 */
class UserRegistrationUseCase {

    suspend fun startRegistration() {
        NavigationEventBus.send(NavigationEvent.ShowRegistrationScreen)
    }

    suspend fun cancelRegistration() {
        NavigationEventBus.send(NavigationEvent.ShowLoginScreen)
    }

    /**
     * Signs the user up. When Auth confirms the address by e-mail first, no session comes back:
     * the user is told to follow the link, which ends in [getPreliminarySession]. When a session
     * comes back, it is the preliminary session right away.
     */
    suspend fun sendRegistrationEmail(data: UserRegistrationData): UserRegistrationResult {
        showSpinning()
        val result = try {
            SupabaseHttpClient.signUp(email = data.email, password = data.password)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            SignUpResult.Failure(0, "info_network_error", t.message ?: "")
        } finally {
            hideSpinning()
        }

        return when (result) {
            is SignUpResult.Failure -> {
                println("###### User Registration (failure) status=${result.status} message=${result.message}")
                showError(EdictaSeverity.ERROR, "dialog_registration_error", result.message, "action_ok")
                UserRegistrationResult(isSuccess = false, error = result.message)
            }

            is SignUpResult.Success -> {
                val session = result.session
                println("###### User Registration (success) session=${session != null}")
                if (session == null) {
                    showError(EdictaSeverity.INFO, "page_registration_email", "info_registration_sent", "action_ok")
                    NavigationEventBus.send(NavigationEvent.ShowLoginScreen)
                } else {
                    holdPreliminarySession(session, data.email)
                }
                UserRegistrationResult(isSuccess = true, error = "")
            }
        }
    }

    /**
     * Takes the session from the link of the registration e-mail
     * (edicta://auth/callback#access_token=…&refresh_token=…): its refresh token is exchanged
     * for a full session, which also names the user.
     */
    suspend fun getPreliminarySession(callbackUrl: String) {
        val parameters = runCatching {
            val url = Url(callbackUrl)
            // Auth puts the session into the fragment; a query string is read the same way.
            parseQueryString(url.fragment.ifBlank { url.encodedQuery })
        }.getOrNull()
        if (parameters == null) {
            showError(EdictaSeverity.ERROR, "dialog_registration_error", "info_registration_urlerror", "action_ok")
            return
        }

        val refreshToken = parameters["refresh_token"]
        val result = refreshToken?.takeIf { it.isNotBlank() }?.let { token ->
            runCatching { SupabaseHttpClient.refreshSession(token) }.getOrNull()
        }
        if (result !is LoginResult.Success || result.session.user?.id.isNullOrBlank()) {
            showError(EdictaSeverity.ERROR, "dialog_registration_error", "info_registration_tokenerror", "action_ok")
            return
        }
        holdPreliminarySession(result.session, result.session.user?.email)
    }

    private suspend fun holdPreliminarySession(session: SupabaseLoginResponseDto, email: String?) {
        SupabaseSessionHolder.setSession(
            accessToken = session.access_token,
            refreshToken = session.refresh_token,
            tokenType = session.token_type,
            expiresIn = session.expires_in,
            userId = session.user?.id
        )
        BusinessResultEventBus.send(BusinessResultEvent.RegistrationPreliminarySessionReady(email ?: session.user?.email))
    }

    /**
     * Stores the new user's profile with its photos and avatar, logs the user in with the default
     * preferences, stores those and grants the registration oath.
     */
    suspend fun saveRegistrationProfile(profile: Profile, pendingAddedPhotoUris: List<String>, avatarPhotoUri: String?) {
        showSpinning()
        try {
            ProfileRepository().store(profile).getOrThrow()
            val photos = PhotosUseCase().commitProfilePhotos(profile.id, pendingAddedPhotoUris, emptySet(), emptyList())
            // The avatar is the uploaded photo at the position of its URI among the pending ones.
            val avatarId = avatarPhotoUri?.let { photos.getOrNull(pendingAddedPhotoUris.indexOf(it))?.id }
            val registered = if (avatarId == null) profile else profile.copy(avatarAttachmentId = avatarId)
            if (avatarId != null) ProfileRepository().store(registered).getOrThrow()

            val preferences = Preference.default()
            AppStore.setLoggedIn(registered, preferences)
            PreferenceRepository().store(preferences).getOrThrow()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            hideSpinning()
            showError(EdictaSeverity.ERROR, "page_profile_create", e.message ?: "Unknown error", "action_ok")
            return
        }

        StandingUseCase().grantRegistrationOath().onFailure { error ->
            println("###### UserRegistrationUseCase: grantRegistrationOath failed: ${error.message}")
        }
        hideSpinning()
        BusinessResultEventBus.send(BusinessResultEvent.RegistrationCompleted)
    }

    /**
     * Deletes the auth account of a registration given up before its profile was saved, drops its
     * session and goes back to the login screen.
     */
    suspend fun cancelRegistrationDeleteAuth(profileId: UUID) {
        println("###### UserRegistrationUseCase.cancelRegistrationDeleteAuth profileId=$profileId")
        ProfileRepository().deleteOwnAccount().onFailure { error ->
            println("###### UserRegistrationUseCase: deleting the auth account failed: ${error.message}")
        }
        AppStore.setLoggedOut()
        NavigationEventBus.send(NavigationEvent.CloseRegistrationScreen(ScreenMode.CREATE_ELEMENT))
    }
}
