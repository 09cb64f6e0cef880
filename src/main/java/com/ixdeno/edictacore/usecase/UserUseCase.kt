/*
 * Runs the profile and account actions and reports each outcome through the spinner, checkmark and
 * error helpers and through the navigation and business-result event buses. editProfile,
 * saveProfile, deleteOwnAccount and changePassword launch on the class's own scope and return at
 * once, while the suspend methods run inside the caller's coroutine, so the caller waits for them.
 * Password reset is a three-step sequence: requestPasswordResetCode, then verifyPasswordResetCode,
 * which puts a recovery session into SupabaseSessionHolder, then resetPassword, which checks its
 * token against that session and clears it. E-mail verification takes its address from the
 * logged-in profile in AppStore.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showCheckmark
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictacore.supabase.LoginResult
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * UserUseCase: navigation and commands for profile / account actions.
 *
 * Functions:
 *   - [editProfile] push profile screen for an existing profile (navigation only)
 *   - [saveProfile] commit changes of a profile
 *   - [deleteOwnAccount] delete own account
 *   - [changePassword] update auth password
 *   - [requestPasswordResetCode], [verifyPasswordResetCode], [resetPassword] reset a forgotten password by e-mailed code
 *   - [requestVerificationCode], [verifyVerificationCode] verify the own e-mail address by e-mailed code
 */
class UserUseCase {

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later actions can
     * still launch on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun editProfile(profile: Profile) {
        // The profile id goes to the screen as a string, and EDIT_ELEMENT opens that screen for an
        // existing profile.
        scope.launch { NavigationEventBus.send(NavigationEvent.ShowProfileScreen(profile.id.toString(), ScreenMode.EDIT_ELEMENT)) }
    }

    /** Stores a profile, commits its photo changes and updates the avatar attachment if it changed. */
    fun saveProfile(
        data: Profile,
        existingPhotoAttachments: List<Attachment>,
        pendingAddedPhotoUris: List<String>,
        pendingDeletedAttachmentIds: Set<UUID>,
        avatarPhotoUri: String?
    ) {
        // The spinner is shown before the launch so it appears at once, and each of the three exit
        // paths below hides it again.
        showSpinning()
        scope.launch {
            // The first store saves the profile with its old avatar id. If it fails, no photos are
            // uploaded or deleted.
            val storeResult = ProfileRepository().store(data)
            if (storeResult.isFailure) {
                showError(EdictaSeverity.ERROR, "page_profile_create", storeResult.exceptionOrNull()?.message ?: "Unknown error", "action_ok")
                hideSpinning()
                return@launch
            }
            // This is the profile handed to AppStore. It only differs from data when the avatar
            // attachment changed.
            var profileToPersist = data
            try {
                val persistedAfterCommit = PhotosUseCase().commitProfilePhotos(
                    data.id,
                    pendingAddedPhotoUris,
                    pendingDeletedAttachmentIds,
                    existingPhotoAttachments
                )
                println("###### [UserUseCase] saveProfile committed photos: uploaded=${pendingAddedPhotoUris.size} deleted=${pendingDeletedAttachmentIds.size} persistedNow=${persistedAfterCommit.size}")
                // Newly uploaded attachments are matched to the pending URIs by position
                val selectedAvatarFromPending = avatarPhotoUri?.takeIf { it.isNotBlank() }?.let { preferredUri ->
                    val cloudIndex = pendingAddedPhotoUris.indexOf(preferredUri)
                    // The new attachments are the persisted ones not found in the existing list.
                    // For example, with pending [a, b, c], avatar b and new attachments [X, Y, Z],
                    // index 1 selects Y. An avatar URI that is not pending gives index -1,
                    // getOrNull returns null, and the old avatar id is kept. A null or blank URI
                    // also keeps the old id.
                    persistedAfterCommit.filter { att -> existingPhotoAttachments.none { it.id == att.id } }
                        .getOrNull(cloudIndex)
                        ?.id
                        ?: data.avatarAttachmentId
                } ?: data.avatarAttachmentId
                // The second store runs only when the avatar changed.
                if (selectedAvatarFromPending != data.avatarAttachmentId) {
                    val profileWithAvatar = data.copy(avatarAttachmentId = selectedAvatarFromPending)
                    val secondStore = ProfileRepository().store(profileWithAvatar)
                    // The failure is rethrown so the catch below reports it. By then the first
                    // store and the photo commit have already happened.
                    if (secondStore.isFailure) throw secondStore.exceptionOrNull() ?: IllegalStateException("Avatar update failed")
                    profileToPersist = profileWithAvatar
                } else {
                    profileToPersist = data
                }
            } catch (e: Throwable) {
                // Any throwable from the photo commit or the avatar update ends here. AppStore is
                // then left with its earlier profile.
                showError(EdictaSeverity.ERROR, "page_profile_create", e.message ?: "Photo upload failed", "action_ok")
                hideSpinning()
                return@launch
            }
            // AppStore is updated only after every store has succeeded, and the screen closes
            // after that.
            val prefs = AppStore.requirePreferences()
            AppStore.setLoggedIn(profileToPersist, prefs)
            hideSpinning()
            NavigationEventBus.send(NavigationEvent.CloseRegistrationScreen(ScreenMode.EDIT_ELEMENT))
        }
    }
    fun deleteOwnAccount() {
        showSpinning()
        scope.launch {
            // Whether it succeeds or fails, the spinner is hidden first. On success the local
            // login state is cleared before the login screen is shown.
            ProfileRepository().deleteOwnAccount().fold(
                onSuccess = { hideSpinning(); AppStore.setLoggedOut(); NavigationEventBus.send(NavigationEvent.ShowLoginScreen) },
                onFailure = { hideSpinning(); showError(EdictaSeverity.ERROR, "page_profile_create", it.message ?: "Account deletion failed", "action_ok") }
            )
        }
    }
    fun changePassword(newPassword: String) {
        showSpinning()
        scope.launch {
            // Navigation runs only if changePassword returns without throwing; the spinner is
            // hidden on both paths.
            runCatching {
            SupabaseHttpClient.changePassword(newPassword)
            NavigationEventBus.send(NavigationEvent.ClosePasswordScreen)
            hideSpinning()
            }.onFailure { hideSpinning(); showError(EdictaSeverity.ERROR, "page_change_password", it.message ?: "Password change failed", "action_ok") }
        }
    }

    /** Has Auth e-mail a password-reset code to [email]. */
    suspend fun requestPasswordResetCode(email: String) {
        showSpinning()
        // The address is trimmed before it is sent. On success, only the checkmark tells the user
        // that the code is on its way.
        runCatching { SupabaseHttpClient.recover(email.trim()) }
            .onSuccess { hideSpinning(); showCheckmark() }
            .onFailure { hideSpinning(); showError(EdictaSeverity.ERROR, "dialog_reset_password", it.message ?: "Password reset failed", "action_ok") }
    }

    /**
     * Checks the e-mailed reset [code]. A valid code opens a recovery session, held so that
     * [resetPassword] can set the new password; its access token goes to the password screen.
     */
    suspend fun verifyPasswordResetCode(email: String, code: String) {
        showSpinning()
        // A thrown exception becomes a Failure with status 0, so the when below only has to handle
        // the two LoginResult cases.
        val result = runCatching { SupabaseHttpClient.verifyOtp("recovery", email.trim(), code) }
            .getOrElse { LoginResult.Failure(0, it.message ?: "Verification failed", "") }
        hideSpinning()
        when (result) {
            is LoginResult.Success -> {
                // The session is stored here so that resetPassword can match the token it receives
                // against SupabaseSessionHolder.accessToken.
                SupabaseSessionHolder.setSession(
                    accessToken = result.session.access_token,
                    refreshToken = result.session.refresh_token,
                    tokenType = result.session.token_type,
                    expiresIn = result.session.expires_in,
                    userId = result.session.user?.id
                )
                // The event carries the same access token that resetPassword compares later.
                BusinessResultEventBus.send(BusinessResultEvent.PasswordResetCodeVerificationSuccessful(result.session.access_token))
            }
            is LoginResult.Failure -> {
                println("###### UserUseCase.verifyPasswordResetCode (failure) status=${result.status} message=${result.message}")
                BusinessResultEventBus.send(BusinessResultEvent.PasswordResetCodeVerificationFailed)
                // Whatever the cause, the user sees the fixed key info_verify_code_invalid. The
                // status and message only go to the log line above.
                showError(EdictaSeverity.ERROR, "dialog_reset_password", "info_verify_code_invalid", "action_ok")
            }
        }
    }

    /**
     * Sets the new [password] with the recovery session whose access token is [token], then ends
     * that session, so the user logs in with the new password.
     */
    suspend fun resetPassword(token: String, password: String) {
        showSpinning()
        runCatching {
            // check throws IllegalStateException with the key as its message, and onFailure shows
            // that key. It fails on a blank token or on a token that differs from the one the
            // holder now has.
            check(token.isNotBlank() && token == SupabaseSessionHolder.accessToken) { "info_verifiction_code_missing" }
            SupabaseHttpClient.changePassword(password)
        }.onSuccess {
            // The recovery session is cleared only on success. After a failure it stays, so the
            // same token can be used to try again.
            SupabaseSessionHolder.clear()
            hideSpinning()
            BusinessResultEventBus.send(BusinessResultEvent.PasswordResetSuccessful)
        }.onFailure {
            hideSpinning()
            BusinessResultEventBus.send(BusinessResultEvent.PasswordResetFailed)
            showError(EdictaSeverity.ERROR, "dialog_reset_password", it.message ?: "Password reset failed", "action_ok")
        }
    }

    /** Has Auth e-mail a verification code to the logged-in user's address. */
    suspend fun requestVerificationCode() {
        // The profile is read before the spinner is shown, so if requireProfile throws, there is
        // no spinner left to hide.
        val email = AppStore.requireProfile().email.orEmpty()
        showSpinning()
        runCatching { SupabaseHttpClient.resend("signup", email) }
            .onSuccess { hideSpinning(); showCheckmark() }
            .onFailure { hideSpinning(); showError(EdictaSeverity.ERROR, "dialog_verify_email", it.message ?: "Sending the code failed", "action_ok") }
    }

    /** Checks the e-mailed verification [code]; a valid code marks the own profile's e-mail as verified. */
    suspend fun verifyVerificationCode(code: String) {
        val profile = AppStore.requireProfile()
        showSpinning()
        // The type "signup" matches the code that requestVerificationCode asked for.
        val result = runCatching { SupabaseHttpClient.verifyOtp("signup", profile.email.orEmpty(), code) }
            .getOrElse { LoginResult.Failure(0, it.message ?: "Verification failed", "") }
        // failure holds the text to show, and null means success. A rejected code shows a fixed
        // key, while a failed store shows the store's message.
        val failure = when (result) {
            is LoginResult.Failure -> "info_verify_code_invalid"
            is LoginResult.Success -> {
                // The verification time is the local current instant, and AppStore gets the
                // verified profile only after it has been stored.
                val verified = profile.copy(emailVerifiedAt = Clock.System.now())
                ProfileRepository().store(verified).fold(
                    onSuccess = { AppStore.setLoggedIn(verified, AppStore.requirePreferences()); null },
                    onFailure = { it.message ?: "Unknown error" }
                )
            }
        }
        // The spinner is hidden only here, so it stays up through both the code check and the
        // profile store.
        hideSpinning()
        if (failure == null) {
            BusinessResultEventBus.send(BusinessResultEvent.CodeVerificationSuccessful)
        } else {
            BusinessResultEventBus.send(BusinessResultEvent.CodeVerificationFailed)
            showError(EdictaSeverity.ERROR, "dialog_verify_email", failure, "action_ok")
        }
    }
}
