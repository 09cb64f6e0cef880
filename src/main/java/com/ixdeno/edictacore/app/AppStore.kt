/*
 * Keeps app-wide state as StateFlows that other code observes: the login state, the three sets of
 * block ids, and the selected relation with its active, passive and partner profiles. Other code
 * changes this state only through the setters, and reads it either by collecting the flows or
 * through the snapshot helpers near the end. Choosing a relation clears the dependent fields at
 * once and then loads the relation and its profiles on appScope. A load whose selection has since
 * changed is thrown away. The session is saved through sessionStore on login and read back by
 * restoreSessionFromStoreOrNull.
 */
package com.ixdeno.edictacore.app

import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import com.ixdeno.edictacore.usecase.DeviceTokenUseCase
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object AppStore {

    val AppVersion: String = "V1.0.0-RC2"
    val AppVersionCode: Int = 67

    /**
     * Storage for the session. A null from load() makes restoreSessionFromStoreOrNull return null
     * without touching SupabaseSessionHolder.
     */
    interface SessionStore {
        fun load(): SupabaseSessionHolder.StoredSession?
        fun save(session: SupabaseSessionHolder.StoredSession)
        fun clear()
    }

    /**
     * While this is null, every call through it is skipped by the safe call: persistCurrentSession
     * saves nothing, logout clears nothing on disk, and restore returns null.
     */
    var sessionStore: SessionStore? = null

    /**
     * ID de la Relación seleccionada a nivel de toda la App.
     */
    private val _selectedRelationId = MutableStateFlow<java.util.UUID?>(null)
    val selectedRelationId: StateFlow<java.util.UUID?> = _selectedRelationId.asStateFlow()

    /**
     * UUIDs bloqueados por mí.
     */
    private val _blockedByMeIds = MutableStateFlow<Set<java.util.UUID>>(emptySet())
    val blockedByMeIds: StateFlow<Set<java.util.UUID>> = _blockedByMeIds.asStateFlow()

    /**
     * UUIDs que me han bloqueado.
     */
    private val _blockedMeIds = MutableStateFlow<Set<java.util.UUID>>(emptySet())
    val blockedMeIds: StateFlow<Set<java.util.UUID>> = _blockedMeIds.asStateFlow()

    /**
     * UUIDs de relaciones bloqueadas.
     */
    private val _blockedRelationIds = MutableStateFlow<Set<java.util.UUID>>(emptySet())
    val blockedRelationIds: StateFlow<Set<java.util.UUID>> = _blockedRelationIds.asStateFlow()

    /**
     * Relación seleccionada con sus datos completos.
     *
     * Se carga al cambiar [selectedRelationId].
     */
    private val _selectedRelation = MutableStateFlow<Relation?>(null)
    val selectedRelation: StateFlow<Relation?> = _selectedRelation.asStateFlow()

    /** Perfil Activo de la Relación seleccionada. */
    private val _selectedActiveProfile = MutableStateFlow<Profile?>(null)
    val selectedActiveProfile: StateFlow<Profile?> = _selectedActiveProfile.asStateFlow()

    /** Perfil Pasivo de la Relación seleccionada. */
    private val _selectedPassiveProfile = MutableStateFlow<Profile?>(null)
    val selectedPassiveProfile: StateFlow<Profile?> = _selectedPassiveProfile.asStateFlow()

    /** Perfil de la Pareja según el rol del perfil actual. */
    private val _selectedPartnerProfile = MutableStateFlow<Profile?>(null)
    val selectedPartnerProfile: StateFlow<Profile?> = _selectedPartnerProfile.asStateFlow()

    /**
     * SupervisorJob keeps one failed launch, such as a repository error, from cancelling the
     * scope. Later selections, events and token syncs can still launch after a failure.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun setBlockedByMeIds(ids: Set<java.util.UUID>) {
        _blockedByMeIds.value = ids
        println("###### AppStore.blockedByMeIds size=${ids.size}")
    }

    fun setBlockedMeIds(ids: Set<java.util.UUID>) {
        _blockedMeIds.value = ids
        println("###### AppStore.blockedMeIds size=${ids.size}")
    }

    fun setBlockedRelationIds(ids: Set<java.util.UUID>) {
        _blockedRelationIds.value = ids
        println("###### AppStore.blockedRelationIds size=${ids.size}")
    }

    /**
     * Builds a new set rather than changing the old one, so the StateFlow gets a new value. Adding
     * an id that is already present gives an equal set, and StateFlow does not re-emit equal
     * values.
     */
    fun addBlockedByMeId(id: java.util.UUID) {
        _blockedByMeIds.value = _blockedByMeIds.value + id
        println("###### AppStore.blockedByMeIds added=$id size=${_blockedByMeIds.value.size}")
    }

    fun removeBlockedByMeId(id: java.util.UUID) {
        _blockedByMeIds.value = _blockedByMeIds.value - id
        println("###### AppStore.blockedByMeIds removed=$id size=${_blockedByMeIds.value.size}")
    }

    fun isBlockedByMe(id: java.util.UUID): Boolean = id in _blockedByMeIds.value
    fun hasBlockedMe(id: java.util.UUID): Boolean = id in _blockedMeIds.value
    /**
     * Example: an id found only in blockedMeIds gives false for isBlockedByMe, true for
     * hasBlockedMe, and therefore true here.
     */
    fun isBlockedEitherWay(id: java.util.UUID): Boolean = isBlockedByMe(id) || hasBlockedMe(id)

    /**
     * true si la relación figura en [blockedRelationIds].
     */
    fun isBlockedRelation(id: java.util.UUID): Boolean = id in _blockedRelationIds.value

    @Synchronized
    fun setSelectedRelationId(id: java.util.UUID?) {
        // The dependent fields are cleared in the same locked step as the id changes. Observers
        // therefore never see a new id paired with the old relation or its profiles.
        _selectedRelationId.value = id
        _selectedRelation.value = null
        _selectedActiveProfile.value = null
        _selectedPassiveProfile.value = null
        _selectedPartnerProfile.value = null

        if (id != null) {
            appScope.launch {
                val relation = RelationRepository().get(id)
                synchronized(AppStore) {
                    // Guards against stale results. If A is selected, then B while A's fetch is
                    // running, A's relation fails this check and the coroutine ends without
                    // writing anything.
                    if (_selectedRelationId.value != id) return@launch
                    _selectedRelation.value = relation
                }
                // The profile fetches run outside the lock, so the lock is never held during
                // repository calls. A null relation, or a missing id, leaves that profile null.
                val activeProfile = relation?.activeId?.let { ProfileRepository().get(it) }
                val passiveProfile = relation?.passiveId?.let { ProfileRepository().get(it) }
                synchronized(AppStore) {
                    // The id is checked again because the selection may have changed while the
                    // profiles were loading.
                    if (_selectedRelationId.value != id) return@launch
                    _selectedActiveProfile.value = activeProfile
                    _selectedPassiveProfile.value = passiveProfile
                    // The partner is the opposite side of the current profile's role. An ACTIVE
                    // user gets the passive profile. The result is null when nobody is logged in
                    // or the role is any other value.
                    _selectedPartnerProfile.value = when (currentProfileOrNull()?.role) {
                        AppRole.ACTIVE -> passiveProfile
                        AppRole.PASSIVE -> activeProfile
                        else -> null
                    }
                }
            }
        }

        println("###### AppStore.selectedRelationId = $id")
        // The event is sent on every call, including null and a repeat of the current id.
        // Collectors may receive it before the relation load above has finished.
        appScope.launch {
            BusinessResultEventBus.send(BusinessResultEvent.SelectedRelationChanged)
        }
    }

    private val _state = MutableStateFlow<AppState>(AppState.Uninitialized)
    val state: StateFlow<AppState> = _state.asStateFlow()

    fun setUninitialized() {
        _state.value = AppState.Uninitialized
        println("###### AppStore.state = Uninitialized")
    }

    /**
     * Clears only the in-memory session. The stored session, the block sets and the selection
     * stay, unlike logoutAndClearSession.
     */
    fun setLoggedOut() {
        _state.value = AppState.LoggedOut
        SupabaseSessionHolder.clear()
        println("###### AppStore.state = LoggedOut")
    }

    /**
     * Full logout clears the stored session, the in-memory session, all three block sets and the
     * selected relation with its profiles. No SelectedRelationChanged is sent: the tabs that would
     * reload on it need the profile that is gone, and they close with the logout anyway.
     */
    @Synchronized
    fun logoutAndClearSession() {
        _state.value = AppState.LoggedOut
        sessionStore?.clear()
        SupabaseSessionHolder.clear()
        _blockedByMeIds.value = emptySet()
        _blockedMeIds.value = emptySet()
        _blockedRelationIds.value = emptySet()
        _selectedRelationId.value = null
        _selectedRelation.value = null
        _selectedActiveProfile.value = null
        _selectedPassiveProfile.value = null
        _selectedPartnerProfile.value = null
        println("###### AppStore.state = LoggedOut (cleared session)")
    }

    fun setLoading(reason: String? = null) {
        _state.value = AppState.Loading(reason)
        println("###### AppStore.state = Loading reason=$reason")
    }

    /**
     * The state is set before the session is saved. The token sync and GrantDailyLoginOath run as
     * separate coroutines with no fixed order between them.
     */
    fun setLoggedIn(profile: Profile, preferences: Preference) {
        _state.value = AppState.LoggedIn(profile, preferences)
        persistCurrentSession()
        println("###### AppStore.state = LoggedIn profileId=${profile.id}")

        appScope.launch {
            DeviceTokenUseCase().syncHeldTokenIfAvailable()
        }

        appScope.launch {
            BusinessEventBus.send(BusinessEvent.GrantDailyLoginOath)
        }
    }

    /**
     * Nothing is saved when the holder has no session, and nothing is saved when sessionStore is
     * null, although the second case still prints "saved".
     */
    fun persistCurrentSession() {
        val storedSession = SupabaseSessionHolder.toStoredSessionOrNull()
        if (storedSession == null) {
            println("###### AppStore.persistCurrentSession skipped: no session")
            return
        }
        sessionStore?.save(storedSession)
        println("###### AppStore.persistCurrentSession saved")
    }

    /**
     * The stack trace is printed only when a cause is given. The state keeps the message and the
     * cause either way.
     */
    fun setError(message: String, cause: Throwable? = null) {
        _state.value = AppState.Error(message, cause)
        println("###### AppStore.state = Error message=$message")
        cause?.printStackTrace()
    }

    fun clearToLoggedOut() = logoutAndClearSession()

    /**
     * Outside LoggedIn the call does nothing and transform is never invoked, so preference changes
     * made before login or after logout are dropped.
     */
    fun updatePreferences(transform: (Preference) -> Preference) {
        when (val current = _state.value) {
            is AppState.LoggedIn -> {
                _state.value = current.copy(preferences = transform(current.preferences))
                println("###### AppStore.preferences updated")
            }
            else -> Unit
        }
    }

    /**
     * Same rule as updatePreferences: the value is kept only while LoggedIn.
     */
    fun setPreferences(preferences: Preference) {
        when (val current = _state.value) {
            is AppState.LoggedIn -> {
                _state.value = current.copy(preferences = preferences)
                println("###### AppStore.preferences set")
            }
            else -> Unit
        }
    }

    /** True only while the state is LoggedIn. */
    fun isLoggedInNow(): Boolean = state.value is AppState.LoggedIn

    fun currentProfileOrNull(): Profile? {
        return when (val current = state.value) {
            is AppState.LoggedIn -> current.profile
            else -> null
        }
    }

    /**
     * Throws IllegalStateException, naming the current state class, whenever the state is not
     * LoggedIn.
     */
    fun requireProfile(): Profile {
        return when (val current = state.value) {
            is AppState.LoggedIn -> current.profile ?: throw IllegalStateException("Profile requested but AppState is not LoggedIn: ${state.value::class.simpleName}")
            else -> throw IllegalStateException("Profile requested but AppState is not LoggedIn: ${state.value::class.simpleName}")
        }
    }

    fun currentPreferencesOrNull(): Preference? {
        return when (val current = state.value) {
            is AppState.LoggedIn -> current.preferences
            else -> null
        }
    }

    fun requirePreferences(): Preference {
        return when (val current = state.value) {
            is AppState.LoggedIn -> current.preferences ?: throw IllegalStateException("Preferences requested but AppState is not LoggedIn: ${state.value::class.simpleName}")
            else -> throw IllegalStateException("Preferences requested but AppState is not LoggedIn: ${state.value::class.simpleName}")
        }
    }

    /**
     * Loads the stored session into SupabaseSessionHolder but leaves state unchanged. The caller
     * still has to move the app to LoggedIn, for example through setLoggedIn.
     */
    fun restoreSessionFromStoreOrNull(): SupabaseSessionHolder.StoredSession? {
        val storedSession = sessionStore?.load() ?: return null
        SupabaseSessionHolder.restoreFromStoredSession(storedSession)
        return storedSession
    }
}
