/*
 * Draws one rule as a selectable card inside a lazy list item: the caller supplies the list, the
 * current selection and a callback when it builds this object, and the lazy list calls invoke with
 * each item's index. Clicking a card toggles the selection.
 */
package com.ixdeno.edictagui.screen.rules

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictagui.dataComponents.EdictaRuleCard
import java.util.UUID

// Renders one rule card; pressing the selected card clears the selection.
internal class RulesItemContent(
    private val items: List<Rule>,
    private val selectedRuleId: UUID?,
    private val onSelectRule: (UUID?) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            // Throws if index is outside items.
            val rule = items[index]
            // The click lambda is remembered, so it is rebuilt only when the selection, the rule
            // or the callback changes.
            EdictaRuleCard(
                item = rule,
                modifier = Modifier.padding(bottom = 8.dp),
                isSelected = selectedRuleId == rule.id,
                showPhotos = true,
                photoUrls = rule.attachmentUrls,
                onClick = remember(selectedRuleId, rule, onSelectRule) {
                    {
                        // With A selected, clicking card A sends null and clicking card B sends
                        // B's id.
                        onSelectRule(if (selectedRuleId == rule.id) null else rule.id)
                    }
                },
            )
        }
    }
}
