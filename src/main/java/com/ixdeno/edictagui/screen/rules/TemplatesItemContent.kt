/*
 * Draws one rule template as a selectable card inside a lazy list item: the caller supplies the
 * templates, the selected template id and a callback when it builds this object, and the lazy list
 * calls invoke with each index. Clicking a card toggles the selection.
 */
package com.ixdeno.edictagui.screen.rules

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictagui.dataComponents.EdictaRuleCard
import java.util.UUID

// Renders one template card; pressing the selected card clears the selection.
internal class TemplatesItemContent(
    private val items: List<RuleTemplate>,
    private val selectedTemplateId: UUID?,
    private val onSelectTemplate: (UUID?) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            // Throws if index is outside items.
            val template = items[index]
            // The click lambda is remembered, so it is rebuilt only when the selection, the
            // template or the callback changes.
            EdictaRuleCard(
                item = template,
                modifier = Modifier.padding(bottom = 8.dp),
                isSelected = selectedTemplateId == template.id,
                showPhotos = true,
                photoUrls = template.attachmentUrls,
                onClick = remember(selectedTemplateId, template, onSelectTemplate) {
                    {
                        // With T selected, clicking card T sends null and clicking card U sends
                        // U's id.
                        onSelectTemplate(if (selectedTemplateId == template.id) null else template.id)
                    }
                },
            )
        }
    }
}
