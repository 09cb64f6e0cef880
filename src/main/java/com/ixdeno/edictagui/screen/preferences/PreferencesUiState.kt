/*
 * Immutable snapshot of what the preferences screen shows: the language and theme options with the
 * current choice of each, plus four show-all toggles.
 */
package com.ixdeno.edictagui.screen.preferences

import com.ixdeno.edictagui.localization.AppLanguage
import com.ixdeno.edictagui.theme.ThemeDescriptor
import com.ixdeno.edictagui.theme.ThemeKey

/**
 * Defaults are empty option lists, EN and EDICTA_GREEN selected, and every toggle on; copy()
 * produces an updated state.
 */
data class PreferencesUiState(
    val languages: List<AppLanguage> = emptyList(),
    val selectedLanguage: AppLanguage = AppLanguage.EN,

    val themes: List<ThemeDescriptor> = emptyList(),
    val selectedThemeKey: ThemeKey = ThemeKey.EDICTA_GREEN,

    val showAllRuleStatus: Boolean = true,
    val showAllTaskStatus: Boolean = true,
    val showAllPunishmentStatus: Boolean = true,
    val showAllTemplateCategories: Boolean = true
)
