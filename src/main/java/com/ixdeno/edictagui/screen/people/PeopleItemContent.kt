/*
 * Draws one profile row of a lazy list by taking the profile at the given index and showing it as
 * a selectable card with its photos.
 */
package com.ixdeno.edictagui.screen.people

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictagui.dataComponents.EdictaProfileCard
import java.util.UUID

class PeopleItemContent(
    private val items: List<Profile>,
    private val selectedMarketplaceProfileId: UUID?,
    private val onSelectMarketplaceProfile: (UUID) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val profile = items[index]
        // Highlighted only when the id equals selectedMarketplaceProfileId, so a null selection
        // marks nothing; a click passes the profile id back, and the card's photos come from
        // attachmentUrls.
        EdictaProfileCard(
            profile = profile,
            modifier = Modifier.padding(bottom = 8.dp),
            isSelected = selectedMarketplaceProfileId == profile.id,
            onClick = { onSelectMarketplaceProfile(profile.id) },
            photoUrls = profile.attachmentUrls,
        )
    }
}
