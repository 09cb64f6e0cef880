/*
 * Draws one punishment from a list as a card in a lazy list. The card is highlighted when its id
 * matches the selected id, and a click reports the punishment's id.
 */
package com.ixdeno.edictagui.screen.punishments

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentStatus
import com.ixdeno.edictagui.dataComponents.EdictaPunishmentCard

import java.util.UUID

internal class PunishmentItem(
    private val items: List<Punishment>,
    private val selectedPunishmentId: UUID?,
    private val onSelectPunishment: (UUID) -> Unit,
){
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items, or reading the list throws.
        val punishment = items[index]
        // A click always passes this punishment's id, even when it is already selected, so this
        // card never clears the selection.
        EdictaPunishmentCard(
            item = punishment,
            modifier = Modifier.padding(bottom = 8.dp),
            isSelected = selectedPunishmentId == punishment.id,
            showPhotos = true,
            // Punishments in review or already decided show their proof, if any
            photoUrls = if (punishment.status == PunishmentStatus.REVIEW ||
                punishment.status == PunishmentStatus.APPROVED ||
                punishment.status == PunishmentStatus.CLOSED ||
                punishment.status == PunishmentStatus.REJECTED
            ) {
                // Proof wins when present. An empty proof list falls back to attachments, so a
                // REVIEW punishment with no proof still shows its attachments.
                if (punishment.proofUrls.isNotEmpty()) punishment.proofUrls else punishment.attachmentUrls
            } else {
                // Any other status shows only attachments, even if proof exists.
                punishment.attachmentUrls
            },
            onClick = { onSelectPunishment(punishment.id) },
        )
    }
}
