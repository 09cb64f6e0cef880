/*
 * Adapts a per-rule content type function to index lookup by applying it to items[index].
 */
package com.ixdeno.edictagui.screen.bazar

import com.ixdeno.edictacore.domain.RuleTemplate

internal class BazarRuleItemContentType(
	private val contentType: (RuleTemplate) -> Any?,
	private val items: List<RuleTemplate>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType(items[index])
}
