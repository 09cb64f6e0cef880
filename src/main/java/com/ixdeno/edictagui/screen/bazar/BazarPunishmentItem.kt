/*
 * Shows one punishment template from the list as a selectable card in a lazy list row; the card is
 * highlighted when its id equals selectedPunishmentId, and a null selection highlights none.
 */
package com.ixdeno.edictagui.screen.bazar

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictagui.dataComponents.EdictaPunishmentCard
import java.util.UUID

@Composable
internal fun LazyItemScope.BazarPunishmentItem(
	items: List<PunishmentTemplate>,
	index: Int,
	selectedPunishmentId: UUID?,
	onSelectPunishment: (UUID) -> Unit,
) {
	// Indexing throws when index is out of range, so index must come from this same items list.
	val punishment = items[index]
	EdictaPunishmentCard(
		item = punishment,
		modifier = Modifier.padding(bottom = 8.dp),
		isSelected = selectedPunishmentId == punishment.id,
		showPhotos = true,
		showPublished = false,
		photoUrls = punishment.attachmentUrls,
		onClick = { onSelectPunishment(punishment.id) },
	)
}
