/*
 * Adapts a per-rule content type function into the index-based form that lazy lists take.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.domain.Rule

internal class RulesItemContentType(
    private val contentType: (Rule) -> Any?,
    private val items: List<Rule>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
