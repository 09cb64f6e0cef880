/*
 * Maps user preferences between DTO and domain. Reading copies the values as they are, while
 * writing fills in defaults and attaches the current AppStore profile id.
 */
package com.ixdeno.edictacore.data.mapper

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.dto.PreferenceDto
import com.ixdeno.edictacore.domain.Preference

/**
 * PreferenceDto <-> Preference mapping
 */

fun PreferenceDto.toDomain(): Preference {
    // language and theme are copied without defaults or case changes.
    return Preference(
        languageTag = language,
        themeKey = theme,
        showAllRuleStatus = show_all_rule_status,
        showAllTaskStatus = show_all_task_status,
        showAllPunishmentStatus = show_all_punishment_status,
        showAllTemplateCategories = show_all_template_categories

    )
}

fun Preference.toDto(): PreferenceDto {
    // A null themeKey is written as "edicta_green".
    val resolvedThemeId = themeKey ?: "edicta_green"
    // A null tag becomes "en", and every tag is lower-cased, so "EN-US" is stored as "en-us" and
    // reads back in that form.
    val resolvedLangTag = (languageTag ?: "en").lowercase()

    // id is the current AppStore profile, not a field of Preference.
    return PreferenceDto(
        id = AppStore.requireProfile().id.toString(),
        language = resolvedLangTag,
        theme = resolvedThemeId,
        show_all_rule_status = showAllRuleStatus,
        show_all_task_status = showAllTaskStatus,
        show_all_punishment_status = showAllPunishmentStatus,
        show_all_template_categories = showAllTemplateCategories

    )
}
