/*
 * Adapts a per-rule UUID key function to index lookup, giving each row its rule's UUID as key.
 */
package com.ixdeno.edictagui.screen.bazar

import com.ixdeno.edictacore.domain.RuleTemplate
import java.util.UUID

internal class BazarRuleItemKey(
	private val key: (RuleTemplate) -> UUID,
	private val items: List<RuleTemplate>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
