/*
 * Turns a per-rule key function into an index-based key lookup, and index must be in range.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.domain.Rule

internal class RulesItemKey(
    private val key: (Rule) -> Any,
    private val items: List<Rule>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
