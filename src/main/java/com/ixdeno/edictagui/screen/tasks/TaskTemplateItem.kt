/*
 * Renders one task template of a lazy list as a card that always shows the template's attachment
 * URLs. Clicking toggles selection: onSelectTemplate gets the template's id, or null when that
 * template was already selected.
 */
package com.ixdeno.edictagui.screen.tasks

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.TaskLike
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictagui.dataComponents.EdictaTaskCard
import java.util.UUID

@Composable
fun LazyItemScope.TaskTemplateItem(
    index: Int,
    items: List<TaskTemplate>,
    selectedTemplateId: UUID?,
    onSelectTemplate: (UUID?) -> Unit,
) {
    // index must lie within items, or items[index] throws.
    val itemValue = items[index]
    val rootMod = Modifier.padding(bottom = 8.dp)
    // A null selectedTemplateId matches no template, so no card is highlighted.
    val isSelected = selectedTemplateId == itemValue.id
    EdictaTaskCard(
        item = itemValue as TaskLike,
        modifier = rootMod,
        isSelected = isSelected,
        true,
        photoUrls = itemValue.attachmentUrls,
        onClick = {
            // Clicking the selected template again clears the selection
            if (selectedTemplateId == itemValue.id) {
                onSelectTemplate(null)
            } else {
                onSelectTemplate(itemValue.id)
            }
        }
    )
}
