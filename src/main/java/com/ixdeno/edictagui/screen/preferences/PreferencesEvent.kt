/*
 * Defines the closed set of actions the preferences screen can emit: each setting change carries
 * its new value, and Save and Cancel carry none.
 */
package com.ixdeno.edictagui.screen.preferences

sealed interface PreferencesEvent {
    data class LanguageChanged(val languageTag: String) : PreferencesEvent
    data class ThemeChanged(val themeKeyRaw: String) : PreferencesEvent
    data class ShowAllRuleStatusChanged(val value: Boolean) : PreferencesEvent
    data class ShowAllTaskStatusChanged(val value: Boolean) : PreferencesEvent
    data class ShowAllPunishmentStatusChanged(val value: Boolean) : PreferencesEvent
    data class ShowAllTemplateCategoriesChanged(val value: Boolean) : PreferencesEvent

    /**
     * Singletons suffice for Save and Cancel because they carry no data, so all instances compare
     * equal.
     */
    object Save : PreferencesEvent
    object Cancel : PreferencesEvent
}
