package com.ixdeno.edictagui.screen.people

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictagui.dataComponents.EdictaProfileCard
import java.util.UUID

internal class PeopleItemContent(
    private val items: List<Profile>,
    private val selectedMarketplaceProfileId: UUID?,
    private val onSelectMarketplaceProfile: (Profile) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; the lazy list supplies positions from the same list.
        val profile = items[index]

        val urls = profile.attachmentUrls
        println("###### Passive's attachments: $urls")
        // The card is marked selected only when its id equals the selected id, and a tap passes
        // the whole profile up.
        EdictaProfileCard(
            profile,
            Modifier.padding(bottom = 8.dp),
            isSelected = selectedMarketplaceProfileId == profile.id,
            onTap = { onSelectMarketplaceProfile(profile) },
            avatarUrls = urls
        )
    }
}
