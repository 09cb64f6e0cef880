/*
 * Draws one invitation row of a lazy list by taking the entry at the given index and showing it as
 * a selectable card.
 */
package com.ixdeno.edictagui.screen.people

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictagui.dataComponents.EdictaInvitationCard
import java.util.UUID

class InvitationsItemContentFirst(
    private val items: List<Invitation>,
    private val selectedInvitationId: UUID?,
    private val onSelectInvitation: (UUID) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val invitation = items[index]
        // Only the card whose id equals selectedInvitationId is highlighted, so a null selection
        // highlights none; a click reports the invitation id, not the index.
        EdictaInvitationCard(
            invitation = invitation,
            modifier = Modifier.padding(bottom = 8.dp),
            isSelected = selectedInvitationId == invitation.id,
            onClick = { onSelectInvitation(invitation.id) },
        )
    }
}
