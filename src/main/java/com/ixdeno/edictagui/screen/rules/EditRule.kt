package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.data.repository.RuleRepository
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.RuleStatus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode

internal suspend fun editRule(event: RulesEvent, model: RulesViewModel) {
    // Any event other than RulesEvent.EditRule throws ClassCastException here, before any lookup
    // runs.
    val ruleId = (event as RulesEvent.EditRule).ruleId
    // Resolve the rule's status to choose the right mode: drafts open in EDIT_DRAFT,
    // everything else in EDIT_ELEMENT. Prefer a DB lookup; if it fails or yields no
    // status, fall back to the rules held in the ViewModel's state.
    val dbRule = try {
        RuleRepository().get(ruleId)
    } catch (e: Exception) {
        null
    }
    val status = dbRule?.status
        ?: model.uiState.value.rules.find { it.id == ruleId }?.status

    // A null status, meaning the rule was found in neither source, opens in EDIT_ELEMENT rather
    // than failing.
    val mode = if (status == RuleStatus.DRAFT) ScreenMode.EDIT_DRAFT else ScreenMode.EDIT_ELEMENT
    NavigationEventBus.send(NavigationEvent.ShowRuleScreen(mode, ruleId))
}
