/*
 * Holds a user's display settings: a language tag, a theme key, and four flags for showing all
 * statuses or template categories.
 */
package com.ixdeno.edictacore.domain

data class Preference(
    val languageTag: String = "en",
    val themeKey: String = "edicta_green",
    val showAllRuleStatus: Boolean = true,
    val showAllTaskStatus: Boolean = true,
    val showAllPunishmentStatus: Boolean = true,
    val showAllTemplateCategories: Boolean = true,
) {
    companion object {
        /**
         * Repeats the constructor defaults, so it equals Preference(); keep both sets of values in
         * step.
         */
        fun default(): Preference = Preference(
            languageTag = "en",
            themeKey = "edicta_green",
            showAllRuleStatus = true,
            showAllTaskStatus = true,
            showAllPunishmentStatus = true,
            showAllTemplateCategories = true,
        )
    }
}
