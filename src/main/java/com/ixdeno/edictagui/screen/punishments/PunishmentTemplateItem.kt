/*
 * Draws one punishment template as a card in a lazy list. The card is highlighted when its id
 * equals the selected id, and clicks report the selection.
 */
package com.ixdeno.edictagui.screen.punishments

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictagui.dataComponents.EdictaPunishmentCard

import java.util.UUID

internal class PunishmentTemplateItem(
    private val items: List<PunishmentTemplate>,
    private val selectedTemplateId: UUID?,
    private val onSelectTemplate: (UUID?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items, or reading the list throws.
        val template = items[index]
        // Photos come only from the template's attachments, with no choice based on status. When
        // nothing is selected, a click passes this template's id.
        EdictaPunishmentCard(
            item = template,
            modifier = Modifier.padding(bottom = 8.dp),
            isSelected = selectedTemplateId == template.id,
            showPhotos = true,
            photoUrls = template.attachmentUrls,
            // Selecting the already selected template clears the selection
            onClick = { onSelectTemplate(if (selectedTemplateId == template.id) null else template.id) },
        )
    }
}
