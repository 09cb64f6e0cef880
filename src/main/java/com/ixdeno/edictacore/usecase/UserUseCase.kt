package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import java.util.UUID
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
 */
class UserUseCase {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls can still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun editProfile(profile: Profile) {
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
        showSpinning()
        scope.launch {
            val storeResult = ProfileRepository().store(data)
            if (storeResult.isFailure) {
                showError(EdictaSeverity.ERROR, "page_profile_create", storeResult.exceptionOrNull()?.message ?: "Unknown error", "action_ok")
                return@launch
            }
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
                    // New attachments are those not in existingPhotoAttachments; their order is
                    // taken to match pendingAddedPhotoUris. For example, with pending [a, b] and
                    // avatar b, index 1 picks the second new attachment. A URI not among the
                    // pending ones gives index -1, so getOrNull returns null and the current
                    // avatar id is kept.
                    persistedAfterCommit.filter { att -> existingPhotoAttachments.none { it.id == att.id } }
                        .getOrNull(cloudIndex)
                        ?.id
                        ?: data.avatarAttachmentId
                } ?: data.avatarAttachmentId
                // The profile is written a second time only when the avatar id actually changed.
                if (selectedAvatarFromPending != data.avatarAttachmentId) {
                    val profileWithAvatar = data.copy(avatarAttachmentId = selectedAvatarFromPending)
                    val secondStore = ProfileRepository().store(profileWithAvatar)
                    // Throwing sends this to the catch below. The first store has already
                    // succeeded, so the profile stays saved with its previous avatar id.
                    if (secondStore.isFailure) throw secondStore.exceptionOrNull() ?: IllegalStateException("Avatar update failed")
                    profileToPersist = profileWithAvatar
                } else {
                    profileToPersist = data
                }
            } catch (e: Throwable) {
                showError(EdictaSeverity.ERROR, "page_profile_create", e.message ?: "Photo upload failed", "action_ok")
                hideSpinning()
                return@launch
            }
            // The logged-in profile is updated only after the photos and any avatar change have
            // succeeded, so it carries the final avatar id.
            val prefs = AppStore.requirePreferences()
            AppStore.setLoggedIn(profileToPersist, prefs)
            hideSpinning()
            NavigationEventBus.send(NavigationEvent.CloseRegistrationScreen(ScreenMode.EDIT_ELEMENT))
        }
    }
    fun deleteOwnAccount() {
        showSpinning()
        scope.launch {
            // The user is logged out before the login screen is requested.
            ProfileRepository().deleteOwnAccount().fold(
                onSuccess = { hideSpinning(); AppStore.setLoggedOut(); NavigationEventBus.send(NavigationEvent.ShowLoginScreen) },
                onFailure = { hideSpinning(); showError(EdictaSeverity.ERROR, "page_profile_create", it.message ?: "Account deletion failed", "action_ok") }
            )
        }
    }
    fun changePassword(newPassword: String) {
        showSpinning()
        scope.launch {
            // Navigation and hiding the spinner run only if changePassword returns without
            // throwing.
            runCatching {
            SupabaseHttpClient.changePassword(newPassword)
            NavigationEventBus.send(NavigationEvent.ClosePasswordScreen)
            hideSpinning()
            }.onFailure { showError(EdictaSeverity.ERROR, "page_change_password", it.message ?: "Password change failed", "action_ok") }
        }
    }
}
