/*
 * Drives the profile create/edit screen: the UI reads state from a StateFlow and one-shot picker
 * requests from a SharedFlow, and `ProfileEvent` inputs come back through `onEvent`. In EDIT mode,
 * init loads the profile and its image attachments asynchronously and works out which avatar to
 * show. In CREATE mode, init restores a draft synchronously. Picked photos, the picked avatar and
 * the CREATE draft are also kept in companion maps keyed by profile id, so a later instance for
 * the same id picks them up in init. Save checks that the handle is free, clears those drafts and
 * sends a save business event; Cancel clears them and either cancels registration or closes the
 * screen. The owner calls `close()` to stop all coroutines.
 */
package com.ixdeno.edictagui.screen.profile

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.data.repository.AttachmentOwnerType
import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.toDomainAppRole
import com.ixdeno.edictacore.domain.toDomainSex
import com.ixdeno.edictacore.domain.toDomainSexualPreference
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    val profileId: String,
    val mode: ScreenMode,
    val registrationEmail: String? = null
) {

    /**
     * Parsed once at construction. It is the id sent with a registration cancel and the id given
     * to a profile saved in CREATE mode.
     */
    private val profId = com.benasher44.uuid.uuidFrom(profileId)
    /**
     * Holds the loaded profile in EDIT mode; it stays null in CREATE mode and until the EDIT load
     * finishes. When set, its id keys the companion maps, and its `avatarAttachmentId` follows the
     * avatar picks so that Save writes the avatar being shown.
     */
    private var data: Profile? = null
    /**
     * `SupervisorJob` keeps a failing child, such as the EDIT load's `error(...)`, from cancelling
     * the event-bus collector or later launches. Main dispatching keeps all state writes on one
     * thread.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * After this, any `scope.launch` from `onEvent` never runs, so Save and Cancel only clear the
     * maps and send nothing.
     */
    fun close() = scope.cancel()

    /**
     * `canSave` starts false and changes only when handle or display name is edited. The email is
     * prefilled only for CREATE.
     */
    private val _uiState = MutableStateFlow(
        ProfileUiState(
            canSave = false,
            email = registrationEmail.takeIf { mode == ScreenMode.CREATE_ELEMENT },
            emailVerifiedAt = null,
            modus = mode
        )
    )
    val uiState: StateFlow<ProfileUiState> = _uiState

    /**
     * With no replay, an effect emitted while nothing collects is dropped. The single extra slot
     * lets one effect wait for a slow collector; if a second arrives while it is full, `tryEmit`
     * fails.
     */
    private val _effects = MutableSharedFlow<ProfileUiEffect>(
        replay = 0,
        extraBufferCapacity = 1,
    )
    val effects: SharedFlow<ProfileUiEffect> = _effects.asSharedFlow()

    init {
        // EDIT: aus DB nachladen
        if (mode == ScreenMode.EDIT_ELEMENT) {
            // The load runs after the constructor returns, so the UI first sees the initial state.
            // A missing profile throws inside this coroutine and no state is set.
            scope.launch {
                val repo = ProfileRepository()
                val profile = repo.get(com.benasher44.uuid.uuidFrom(profileId))
                    ?: error("Profile not found for EDIT mode: $profileId")
                data = profile

                println("###### [ProfileViewModel] init loaded avatarAttachmentId=${profile.avatarAttachmentId} profileId=${profile.id}")
                // Read under the loaded id's string, the same key the AvatarPicked handler uses
                // once `data` is set.
                val pendingAvatar = getPendingAvatar(profileId = profile.id.toString())
                if (pendingAvatar != null) {
                    println("###### [ProfileViewModel] init applying pendingAvatar=$pendingAvatar for profileId=${profile.id}")
                }

                val pendingPhotos = getPendingPhotos(profileId = profile.id.toString())
                // Any avatar already in state wins over the stored attachment id when the state is
                // replaced by `fromProfile`.
                val keptAvatarRef = _uiState.value.avatarRef

                _uiState.value = ProfileUiState.fromProfile(profile = profile, modus = ScreenMode.EDIT_ELEMENT).copy(
                    avatarRef = keptAvatarRef ?: profile.avatarAttachmentId?.let { AvatarRef.Existing(it) }
                )

                // A null mime fails the `== true` check, so only typed images count. Newest first,
                // which is also the order of the existing photos in `photoUrls`.
                val existing = AttachmentRepository().getByOwner(AttachmentOwnerType.PROFILE, profile.id)
                    .filter { it.mime?.startsWith("image/") == true }
                    .sortedByDescending { it.createdAt }

                // A pending avatar URL is matched against existing attachment URLs first, then
                // local pending photos. For example, pending "u2" equal to attachment B's
                // `resourceUrl` gives `Existing(B.id)` even when the profile stores A. If nothing
                // matches, the stored avatar is used.
                val resolvedAvatarRef = when {
                    pendingAvatar != null -> {
                        val existingMatch = existing.firstOrNull { it.resourceUrl == pendingAvatar }
                        val localMatch = pendingPhotos.firstOrNull { it.localUri == pendingAvatar }
                        when {
                            existingMatch != null -> AvatarRef.Existing(existingMatch.id)
                            localMatch != null -> AvatarRef.Local(localMatch.localUri)
                            else -> _uiState.value.avatarRef ?: profile.avatarAttachmentId?.let { AvatarRef.Existing(it) }
                        }
                    }
                    else -> _uiState.value.avatarRef ?: profile.avatarAttachmentId?.let { AvatarRef.Existing(it) }
                }

                // Keeps `data` in step, because Save takes `avatarAttachmentId` from `data`, not
                // from `avatarRef`.
                if (resolvedAvatarRef is AvatarRef.Existing) {
                    data = data?.copy(avatarAttachmentId = resolvedAvatarRef.attachmentId)
                }

                // Deletions are never kept in drafts, so every reload starts with none marked.
                _uiState.value = _uiState.value.copy(
                    existingPhotoAttachments = existing,
                    pendingAddedPhotos = pendingPhotos,
                    pendingDeletedAttachmentIds = emptySet(),
                    avatarRef = resolvedAvatarRef
                ).recomputeDisplayedPhotos()

                println("###### [ProfilePhotos] existing=${_uiState.value.existingPhotoAttachments.size} pendingAdded=${_uiState.value.pendingAddedPhotos.size} pendingDeleted=${_uiState.value.pendingDeletedAttachmentIds.size} displayed=${_uiState.value.photoUrls.size}")
            }
        }

        // CREATE: zwischengespeicherten Zustand und Fotos zurückholen
        if (mode == ScreenMode.CREATE_ELEMENT) {
            // Runs synchronously, so a restored draft is in place before the constructor returns.
            val restored = getPendingProfileState(profileId = profileId)
            if (restored != null) {
                // An email passed to the constructor overrides the one in the draft.
                val effectiveEmail = if (registrationEmail != null) registrationEmail else restored.email
                _uiState.value = restored.copy(
                    email = effectiveEmail,
                    emailVerifiedAt = restored.emailVerifiedAt,
                    modus = mode
                ).recomputeDisplayedPhotos()
                println("###### [ProfileDraft] CREATE restore handle=${_uiState.value.handle} displayName=${_uiState.value.displayName} canSave=${_uiState.value.canSave}")
            }

            val pending = getPendingPhotos(profileId = profileId)
            // A stored avatar is used only if it equals one of the restored pending photos;
            // otherwise it is ignored here and stays in the map.
            val pendingAvatar = getPendingAvatar(profileId = profileId)?.let { url -> pending.firstOrNull { it.localUri == url } }?.let { AvatarRef.Local(it.localUri) }

            // When nothing was stored, the avatar from the restored draft is left as it is.
            if (pending.isNotEmpty() || pendingAvatar != null) {
                _uiState.value = _uiState.value.copy(
                    pendingAddedPhotos = pending,
                    avatarRef = pendingAvatar ?: _uiState.value.avatarRef
                ).recomputeDisplayedPhotos()
                println("###### [ProfilePhotos] CREATE restore pendingAdded=${pending.size} avatarRef=${_uiState.value.avatarRef} displayed=${_uiState.value.photoUrls.size}")
            }
        }

        // Listens for picker results until `close()`. Events other than AvatarPicked are ignored.
        scope.launch {
            BusinessResultEventBus.events.collect { ev ->
                when (ev) {
                    is BusinessResultEvent.AvatarPicked -> {
                        val pickedUrl = ev.photoUrl.trim()
                        // A blank pick is dropped before anything is stored.
                        if (pickedUrl.isBlank()) return@collect

                        val actualProfileId = data?.id?.toString() ?: profileId
                        // Stored before matching, so even a URL that matches nothing now is
                        // remembered and can be resolved by the next init.
                        setPendingAvatar(profileId = actualProfileId, photoUrl = pickedUrl)
                        println("###### [ProfileViewModel] received AvatarPicked photoUrl=$pickedUrl")

                        // An existing attachment match wins over a local photo, and only this case
                        // updates `data`.
                        val existingMatch = uiState.value.existingPhotoAttachments.firstOrNull { it.resourceUrl == pickedUrl }
                        if (existingMatch != null) {
                            data = data?.copy(avatarAttachmentId = existingMatch.id)
                            _uiState.value = _uiState.value.copy(avatarRef = AvatarRef.Existing(existingMatch.id))
                            println("###### [ProfileViewModel] AvatarPicked existing applied avatarRef=${_uiState.value.avatarRef}")
                            println("###### [ProfileViewModel] AvatarPicked avatarModelUrl=${_uiState.value.avatarModelUrl()}")
                            return@collect
                        }

                        // A local match sets a Local avatar and rewrites the unchanged pending
                        // list under `actualProfileId`. If neither list matches, the state stays
                        // as it was.
                        val localPending = uiState.value.pendingAddedPhotos.firstOrNull { it.localUri == pickedUrl }
                        if (localPending != null) {
                            _uiState.value = _uiState.value.copy(avatarRef = AvatarRef.Local(localPending.localUri))
                            setPendingPhotos(profileId = actualProfileId, photos = _uiState.value.pendingAddedPhotos)
                            println("###### [ProfileViewModel] AvatarPicked pending applied avatarRef=${_uiState.value.avatarRef}")
                            println("###### [ProfileViewModel] AvatarPicked avatarModelUrl=${_uiState.value.avatarModelUrl()}")
                        }
                    }

                    else -> Unit
                }
            }
        }

// Erster UI Start, Spinner muss weg
        hideSpinning()
    }

    /**
     * Builds `photoUrls` from the existing URLs not marked deleted, followed by the pending local
     * URIs. Example: existing [a, b] with b's id deleted and pending [x] give [a, x].
     */
    private fun ProfileUiState.recomputeDisplayedPhotos(): ProfileUiState {
        val existingUrls = existingPhotoAttachments.asSequence()
            .filterNot { pendingDeletedAttachmentIds.contains(it.id) }
            .map { it.resourceUrl }
            .toList()

        val pendingUrls = pendingAddedPhotos.asSequence()
            .map { it.localUri }
            .toList()

        return copy(photoUrls = existingUrls + pendingUrls)
    }

    fun onEvent(event: ProfileEvent) {
        when (event) {

            is ProfileEvent.AddPhotoFromGallery -> {
                // The `tryEmit` result is ignored, so a launch request can be lost as described at
                // the effects flow.
                _effects.tryEmit(ProfileUiEffect.LaunchGalleryPicker)
            }

            is ProfileEvent.AddPhotoFromCamera -> {
                _effects.tryEmit(ProfileUiEffect.LaunchCameraPicker)
            }

            is ProfileEvent.PhotoPicked -> {
                // Duplicates are not checked, so picking the same URI twice adds two entries with
                // different `tempId`s.
                val pickedUri = event.uri.trim()
                if (pickedUri.isBlank()) return

                _uiState.value = _uiState.value.copy(
                    pendingAddedPhotos = _uiState.value.pendingAddedPhotos + PendingPhoto(
                        tempId = UUID.randomUUID().toString(),
                        localUri = pickedUri,
                    )
                ).recomputeDisplayedPhotos()

                val actualProfileId = data?.id?.toString() ?: profileId
                // Mirrored into the map so that a recreated instance restores the pending photos.
                setPendingPhotos(profileId = actualProfileId, photos = _uiState.value.pendingAddedPhotos)
            }

            is ProfileEvent.DeletePhoto -> {
                val urlOrUri = event.urlOrUri.trim()
                if (urlOrUri.isBlank()) return

                // Pending photos are searched before existing ones. The removal goes by the first
                // match's `tempId`, so with a URI added twice one copy remains.
                val pending = _uiState.value.pendingAddedPhotos.firstOrNull { it.localUri == urlOrUri }
                if (pending != null) {
                    _uiState.value = _uiState.value.copy(
                        pendingAddedPhotos = _uiState.value.pendingAddedPhotos.filterNot { it.tempId == pending.tempId }
                    ).recomputeDisplayedPhotos()

                    val actualProfileId = data?.id?.toString() ?: profileId
                    setPendingPhotos(profileId = actualProfileId, photos = _uiState.value.pendingAddedPhotos)
                    return
                }

                val existing = _uiState.value.existingPhotoAttachments.firstOrNull { it.resourceUrl == urlOrUri }
                // An existing photo is only marked for deletion, which Save passes on. Repeating
                // the delete changes nothing, and these marks are not mirrored into the maps.
                if (existing != null && !_uiState.value.pendingDeletedAttachmentIds.contains(existing.id)) {
                    _uiState.value = _uiState.value.copy(
                        pendingDeletedAttachmentIds = _uiState.value.pendingDeletedAttachmentIds + existing.id,
                    ).recomputeDisplayedPhotos()
                }
            }

            is ProfileEvent.HandleChanged -> {
                // Lowercases the input and keeps only a–z, 0–9, '.' and '_'; "John.Doe-1!" becomes
                // "john.doe1". Any edit clears the taken-handle warning.
                val cleaned = event.value
                    .lowercase()
                    .filter { it in 'a'..'z' || it in '0'..'9' || it == '.' || it == '_' }
                _uiState.value = _uiState.value.copy(handle = cleaned, showHandleAlreadyExistsWarning = false)
                // A second write so that `canSave` is computed from the state that already has the
                // new handle.
                _uiState.value = _uiState.value.copy(canSave = canSave(_uiState.value))
            }

            is ProfileEvent.DisplayNameChanged -> {
                _uiState.value = _uiState.value.copy(displayName = event.value)
                _uiState.value = _uiState.value.copy(canSave = canSave(_uiState.value))
            }

            is ProfileEvent.BioChanged -> {
                // This field and the ones below do not affect `canSave`.
                _uiState.value = _uiState.value.copy(bio = event.value)
            }

            is ProfileEvent.BirthdayChanged -> {
                _uiState.value = _uiState.value.copy(birthday = event.value)
            }

            is ProfileEvent.SexChanged -> {
                _uiState.value = _uiState.value.copy(sex = event.value)
            }

            is ProfileEvent.SexualPreferenceChanged -> {
                _uiState.value = _uiState.value.copy(sexualPreference = event.value)
            }

            is ProfileEvent.RoleChanged -> {
                _uiState.value = _uiState.value.copy(role = event.value)
            }

            is ProfileEvent.VisibleChanged -> {
                _uiState.value = _uiState.value.copy(visible = event.value)
            }

            is ProfileEvent.TerminateChanged -> {
                _uiState.value = _uiState.value.copy(terminateNeedsConfirmation = event.value)
            }

            is ProfileEvent.ChangeAvatarClicked -> {
                // In CREATE mode the whole state is stored, because init has no database to reload
                // from. In EDIT mode only the photo and avatar maps carry over.
                val actualProfileId = data?.id?.toString() ?: profileId

                if (mode == ScreenMode.CREATE_ELEMENT) {
                    setPendingProfileState(profileId = actualProfileId, state = _uiState.value)
                }

                // The picker receives the current `photoUrls`, local pending URIs included.
                scope.launch {
                    NavigationEventBus.send(
                        NavigationEvent.ShowAvatarPicker(
                            profileId = actualProfileId,
                            photoUrls = uiState.value.photoUrls,
                        )
                    )
                }
            }

            is ProfileEvent.Cancel -> {

                // The drafts are cleared synchronously in both modes, before the launched send.
                val actualProfileId = data?.id?.toString() ?: profileId
                clearPendingAvatar(profileId = actualProfileId)
                clearPendingPhotos(profileId = actualProfileId)
                clearPendingProfileState(profileId = actualProfileId)

                scope.launch {
                    // The mode is read from the current state when the coroutine runs.
                    if (uiState.value.modus == ScreenMode.CREATE_ELEMENT) {
                        println("###### ProfileViewModel.Cancel (Registration)")
                        val rdc = BusinessEvent.RegistrationCancelledDeleteAuth(
                            profileId = profId
                        )
                        BusinessEventBus.send(rdc)
                    } else {
                        println("###### ProfileViewModel.Cancel (ProfilChange)")
                        val ev = NavigationEvent.CloseRegistrationScreen(
                            mode = uiState.value.modus,
                        )
                        NavigationEventBus.send(ev)
                    }
                }
            }

            is ProfileEvent.Save -> {
                // This snapshot is what gets saved, so edits made after the event do not change
                // this save.
                val state = uiState.value

                val actualProfileId = data?.id?.toString() ?: profileId

                println("###### [ProfilePhotos] SAVE pendingAdded=${state.pendingAddedPhotos.size} -> ${state.pendingAddedPhotos.joinToString { it.localUri }}")
                println("###### [ProfilePhotos] SAVE pendingDeleted=${state.pendingDeletedAttachmentIds.size} -> ${state.pendingDeletedAttachmentIds.joinToString()}")

                scope.launch {
                    val repo = ProfileRepository()
                    // In EDIT mode the profile's own id is excluded, so keeping the current handle
                    // does not count as taken.
                    val excludeId = if (state.modus == ScreenMode.CREATE_ELEMENT) null else AppStore.requireProfile().id
                    val taken = repo.handleExists(state.handle, excludingProfileId = excludeId)

                    // Disables Save and shows the warning; the next HandleChanged hides it and
                    // recomputes `canSave`.
                    if (taken) {
                        _uiState.value = uiState.value.copy(canSave = false, showHandleAlreadyExistsWarning = true)
                        return@launch
                    }
                    // The drafts go only with a save that goes ahead; a taken handle keeps them.
                    clearPendingAvatar(profileId = actualProfileId)
                    clearPendingPhotos(profileId = actualProfileId)
                    clearPendingProfileState(profileId = actualProfileId)

                    // In EDIT mode the id comes from `AppStore`, not from `profileId` or `data`.
                    val effectiveProfileId = if (state.modus == ScreenMode.CREATE_ELEMENT) profId else AppStore.requireProfile().id

                    val baseProfile = data

                    // In CREATE mode the avatar id is null and `createdAt` is now. In EDIT mode
                    // both come from `data`, so a save before the load finishes sends them as
                    // null.
                    val p = Profile(
                        id = effectiveProfileId,
                        handle = state.handle,
                        displayName = state.displayName,
                        bio = state.bio,
                        sex = state.sex.toDomainSex(),
                        sexualPreference = state.sexualPreference.toDomainSexualPreference(),
                        role = state.role.toDomainAppRole(),
                        birthDay = state.birthday,
                        openForPairing = state.visible,
                        requiresRelationTerminationConfirmation = state.terminateNeedsConfirmation,
                        avatarAttachmentId = if (state.modus == ScreenMode.CREATE_ELEMENT) null else baseProfile?.avatarAttachmentId,
                        email = state.email,
                        emailVerifiedAt = state.emailVerifiedAt,
                        createdAt = if (state.modus == ScreenMode.CREATE_ELEMENT) kotlin.time.Clock.System.now() else data?.createdAt,
                    )

                    val pendingUris = state.pendingAddedPhotos.map { it.localUri }
                    // Only a Local avatar is sent as a URI; an Existing avatar travels through
                    // `avatarAttachmentId`.
                    val avatarPendingUri = (state.avatarRef as? AvatarRef.Local)?.localUri

                    // The registration save carries no existing attachments or deletions, since
                    // CREATE never loads any.
                    if (uiState.value.modus == ScreenMode.CREATE_ELEMENT) {
                        val bus = BusinessEvent.RegistrationProfileSave(
                            data = p,
                            pendingAddedPhotoUris = pendingUris,
                            avatarPhotoUri = avatarPendingUri,
                        )
                        BusinessEventBus.send(bus)
                    } else {
                        val bus = BusinessEvent.SaveProfile(
                            data = p,
                            existingPhotoAttachments = state.existingPhotoAttachments,
                            pendingAddedPhotoUris = pendingUris,
                            pendingDeletedAttachmentIds = state.pendingDeletedAttachmentIds,
                            avatarPhotoUri = avatarPendingUri,
                        )
                        BusinessEventBus.send(bus)
                    }
                }
            }
        }
    }

    /**
     * A value made only of whitespace counts as blank.
     */
    private fun canSave(state: ProfileUiState): Boolean {
        return state.displayName.isNotBlank() && state.handle.isNotBlank()
    }

    companion object {
        /**
         * These maps are shared by every instance in the process and keyed by profile id string.
         * Entries stay until Cancel, or a Save whose handle is free, clears them.
         */
        private val pendingAvatarByProfileId: MutableMap<String, String> = mutableMapOf()
        private val pendingPhotosByProfileId: MutableMap<String, List<PendingPhoto>> = mutableMapOf()
        private val pendingProfileStateByProfileId: MutableMap<String, ProfileUiState> = mutableMapOf()

        private fun getPendingAvatar(profileId: String): String? = pendingAvatarByProfileId[profileId]
        private fun setPendingAvatar(profileId: String, photoUrl: String) {
            pendingAvatarByProfileId[profileId] = photoUrl
        }
        private fun clearPendingAvatar(profileId: String) {
            pendingAvatarByProfileId.remove(profileId)
        }

        /**
         * An unknown id gives an empty list rather than null.
         */
        private fun getPendingPhotos(profileId: String): List<PendingPhoto> = pendingPhotosByProfileId[profileId] ?: emptyList()
        private fun setPendingPhotos(profileId: String, photos: List<PendingPhoto>) {
            pendingPhotosByProfileId[profileId] = photos
        }
        private fun clearPendingPhotos(profileId: String) {
            pendingPhotosByProfileId.remove(profileId)
        }

        private fun getPendingProfileState(profileId: String): ProfileUiState? = pendingProfileStateByProfileId[profileId]
        private fun setPendingProfileState(profileId: String, state: ProfileUiState) {
            pendingProfileStateByProfileId[profileId] = state
        }
        private fun clearPendingProfileState(profileId: String) {
            pendingProfileStateByProfileId.remove(profileId)
        }
    }

}
