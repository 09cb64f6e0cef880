package com.ixdeno.edictagui.screen.bazar

import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.domain.TaskTemplate
import java.util.UUID

/**
 * Screen state of the Bazar: the rule, task and punishment templates, the
 * visible [section], and a separate selection for each section.
 */
data class BazarUiState(
    val rules: List<RuleTemplate> = emptyList(),
    val tasks: List<TaskTemplate> = emptyList(),
    val punishments: List<PunishmentTemplate> = emptyList(),
    val section: BazarSection = BazarSection.RULES,
    val selectedRule: UUID? = null,
    val selectedTask: UUID? = null,
    val selectedPunishment: UUID? = null,
    val isRefreshing: Boolean = false,
)
