/*
 * Shows one rule template as a selectable card in a lazy list row; the card is highlighted when
 * its id equals selectedRuleId, and a click passes that id to onSelectRule.
 */
package com.ixdeno.edictagui.screen.bazar

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictagui.dataComponents.EdictaRuleCard
import java.util.UUID

@Composable
internal fun LazyItemScope.BazarRuleItem(
	items: List<RuleTemplate>,
	index: Int,
	selectedRuleId: UUID?,
	onSelectRule: (UUID) -> Unit,
) {
	// Throws when index falls outside items, so callers must index this same list.
	val rule = items[index]
	EdictaRuleCard(
		item = rule,
		modifier = Modifier.padding(bottom = 8.dp),
		isSelected = selectedRuleId == rule.id,
		showPhotos = true,
		showPublished = false,
		photoUrls = rule.attachmentUrls,
		onClick = { onSelectRule(rule.id) },
	)
}
