/*
 * Holds one immutable snapshot of the rules UI: the loaded rules, templates and categories, the
 * ids of the selected rule and template, a refreshing flag, one flag per action to show, and the
 * current mode.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.RuleTemplate
import java.util.UUID

/**
 * Every field has a default, so RulesUiState() has empty lists, no selection (null ids), every
 * flag false and mode RULE; as a data class, a changed state is made with copy() and compared
 * field by field.
 */
data class RulesUiState(
    val rules: List<Rule> = emptyList(),
    val templates: List<RuleTemplate> = emptyList(),
    val categories: List<Category> = emptyList(),
    val selectedRule: UUID? = null,
    val selectedTemplate: UUID? = null,
    val isRefreshing: Boolean = false,
    val showBreach: Boolean = false,
    val showExcuse: Boolean = false,
    val showConfess: Boolean = false,
    val showActivate: Boolean = false,
    val showDeactivate: Boolean = false,
    val showDeleteButton: Boolean = false,
    val showRequestProof: Boolean = false,
    val showScheduleProof: Boolean = false,
    val showAssignTemplate: Boolean = false,
    val showSuggestTemplate: Boolean = false,
    val showPublishButton: Boolean = false,
    val showUnPublishButton: Boolean = false,
    val showAcceptDeclineButton: Boolean = false,
    val mode: RulesMode = RulesMode.RULE,
)
