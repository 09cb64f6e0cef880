/*
 * Holds one immutable snapshot of the punishments screen: the loaded punishments, templates and
 * categories, the selected ids, a refresh flag, button visibility flags and the mode. As a data
 * class it compares by value and supports copy.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentTemplate
import java.util.UUID

/**
 * The defaults give an empty, unselected state with every button hidden, in PUNISHMENT mode.
 * Selections are only ids, and nothing here checks them against the lists.
 */
data class PunishmentsUiState(
    val punishments: List<Punishment> = emptyList(),
    val templates: List<PunishmentTemplate> = emptyList(),
    val categories: List<Category> = emptyList(),
    val selectedPunishment: UUID? = null,
    val selectedTemplate: UUID? = null,

    val isRefreshing: Boolean = false,

    val showCompletedButton: Boolean = false,
    val showAcceptRejectButton: Boolean = false,
    val showAssignTemplate: Boolean = false,
    val showSuggestTemplate: Boolean = false,
    val showDeleteButton: Boolean = false,

    val showPublishButton: Boolean = false,
    val showUnPublishButton: Boolean = false,

    val showAcceptDeclineButton: Boolean = false,
    val mode: PunishmentsMode = PunishmentsMode.PUNISHMENT
)
