/*
 * Passes each rules list from an observed flow to the view model's applyObserved, after logging
 * its size, and keeps no state of its own.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.domain.Rule

import kotlinx.coroutines.flow.FlowCollector

internal class RulesInboxCollector(
    private val viewModel: RulesViewModel
) : FlowCollector<List<Rule>> {
    override suspend fun emit(rules: List<Rule>) {
        println("###### RulesViewModel observeInbox emitted ${rules.size} rules")
        viewModel.applyObserved(rules)
    }
}
