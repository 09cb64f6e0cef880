/*
 * Adapts a per-template content type function into the index-based form that lazy lists take,
 * looking each template up by index.
 */
package com.ixdeno.edictagui.screen.rules

import com.ixdeno.edictacore.domain.RuleTemplate

internal class TemplatesItemContentType(
    private val contentType: (RuleTemplate) -> Any?,
    private val items: List<RuleTemplate>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
