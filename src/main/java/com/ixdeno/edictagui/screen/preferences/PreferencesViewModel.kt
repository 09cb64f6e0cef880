package com.ixdeno.edictagui.screen.preferences

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictagui.localization.AppLanguage
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeCatalog
import com.ixdeno.edictagui.theme.ThemeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PreferencesViewModel {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later Cancel or Save
     * events can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Snapshot of the live language and theme at construction. Cancel restores these, undoing any
     * previews applied since.
     */
    private val initialLanguage = T.currentLanguage()
    private val initialThemeKey = ThemeManager.getCurrentThemeKey()

    /**
     * Initial selections come from stored preferences, not the live T/ThemeManager values. byKey
     * resolves the raw stored theme key to a catalog entry.
     */
    private val _uiState = MutableStateFlow(
        PreferencesUiState(
            availableLanguages = AppLanguage.entries.toList(),
            selectedLanguage = AppLanguage.fromTag(AppStore.requirePreferences().languageTag),
            availableThemes = ThemeCatalog.all,
            selectedThemeKey = ThemeCatalog.byKey(AppStore.requirePreferences().themeKey).key,
            showAllRuleStatus = AppStore.requirePreferences().showAllRuleStatus,
            showAllTaskStatus = AppStore.requirePreferences().showAllTaskStatus,
            showAllPunishmentStatus = AppStore.requirePreferences().showAllPunishmentStatus,
            showAllTemplateCategories = AppStore.requirePreferences().showAllTemplateCategories
        )
    )

    val uiState: StateFlow<PreferencesUiState> = _uiState

    fun onEvent(event: PreferencesEvent) {
        when (event) {
            is PreferencesEvent.LanguageChanged -> {
                // Applied immediately as a live preview. Nothing is persisted until Save.
                val language = AppLanguage.fromTag(event.languageTag)
                T.setLanguage(language)
                _uiState.value = _uiState.value.copy(selectedLanguage = language)
            }

            is PreferencesEvent.ThemeChanged -> {
                // The state stores the catalog entry's key, not the raw input.
                val key = ThemeCatalog.byKey(event.themeKeyRaw)
                ThemeManager.setTheme(key.key)
                _uiState.value = _uiState.value.copy(selectedThemeKey = key.key)
            }

            is PreferencesEvent.Cancel -> {
                // Reverts only the live previews. Stored preferences are left unchanged.
                ThemeManager.setTheme(initialThemeKey)
                T.setLanguage(initialLanguage)

                scope.launch {
                    NavigationEventBus.send(NavigationEvent.ClosePreferencesScreen)
                }
            }

            is PreferencesEvent.Save -> {
                // Read once, so every saved field comes from the same state snapshot.
                val state = _uiState.value
                AppStore.updatePreferences { prefs ->
                    prefs.copy(
                        languageTag = state.selectedLanguage.toString(),
                        themeKey = state.selectedThemeKey.raw,
                        showAllRuleStatus = state.showAllRuleStatus,
                        showAllTaskStatus = state.showAllTaskStatus,
                        showAllPunishmentStatus = state.showAllPunishmentStatus,
                        showAllTemplateCategories = state.showAllTemplateCategories
                    )
                }

                // Sent from a coroutine on Main, so onEvent returns without waiting. This branch
                // does not close the screen.
                scope.launch {
                    BusinessEventBus.send(BusinessEvent.SavePreference)
                }
            }

            is PreferencesEvent.ShowAllRuleStatusChanged -> {
                // Toggles only change screen state. They take effect once Save persists them.
                _uiState.value = _uiState.value.copy(showAllRuleStatus = event.value)
            }

            is PreferencesEvent.ShowAllTaskStatusChanged -> {
                _uiState.value = _uiState.value.copy(showAllTaskStatus = event.value)
            }

            is PreferencesEvent.ShowAllPunishmentStatusChanged -> {
                _uiState.value = _uiState.value.copy(showAllPunishmentStatus = event.value)
            }

            is PreferencesEvent.ShowAllTemplateCategoriesChanged -> {
                _uiState.value = _uiState.value.copy(showAllTemplateCategories = event.value)
            }
        }
    }
}
