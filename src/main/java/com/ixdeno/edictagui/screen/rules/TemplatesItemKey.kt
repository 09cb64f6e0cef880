/*
 * Turns a per-template key function into an index-based key lookup, and index must be in range.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.domain.RuleTemplate

internal class TemplatesItemKey(
    private val key: (RuleTemplate) -> Any,
    private val items: List<RuleTemplate>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
