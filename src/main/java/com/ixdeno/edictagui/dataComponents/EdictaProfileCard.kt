/*
 * Renders one profile as a card by filling the slots of EdictaCard: a circular avatar, an age and
 * sex header, the display name with an optional handle as the title, photos and bio as the
 * content, and status badges on the trailing side. The isSelected flag drives both the text colors
 * and which parts appear. Photos show only on a selected card, and badges only on an unselected
 * one. The private helper sexLabelAndSymbol turns the profile's Sex into the symbol and localized
 * label used in the header.
 */
package com.ixdeno.edictagui.dataComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.Sex
import com.ixdeno.edictagui.component.BlockedBadge
import com.ixdeno.edictagui.component.EdictaCard
import com.ixdeno.edictagui.component.EdictaCardMessageText
import com.ixdeno.edictagui.component.HasRelationBadge
import com.ixdeno.edictagui.component.OathBadge
import com.ixdeno.edictagui.component.RequiresConfirmationBadge
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * The modifier, isSelected, preventExpand and onClick values are passed straight to EdictaCard.
 * The photoUrls and oath values come from the caller rather than from profile, so the card shows
 * only what the caller passes in.
 */
@Composable
fun EdictaProfileCard(
    profile: Profile,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    onClick: (() -> Unit)? = null,
    showPhotos: Boolean = true,
    preventExpand: Boolean = false,
    photoUrls: List<String> = emptyList(),
    oath: Int? = null,
    rank: Int? = null // currently unused
) {
    // The theme is read once per composition, and every slot lambda below takes its colors from
    // this value.
    val theme = ThemeManager.getCurrentTheme()

    EdictaCard(
        modifier = modifier,
        isSelected = isSelected,
        preventExpand = preventExpand,
        onClick = onClick,
        avatar = {
            // Circular avatar of fixed size
            val sq = 56.dp
            val avatarUrl = profile.avatarAttachmentUrl
            Box(
                modifier = Modifier
                    .size(sq)
                    .clip(CircleShape)
                    .background(theme.cardBackground.copy(alpha = 0.10f))
                    .border(1.dp, theme.cardBorder, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A URL is loaded only when photos are enabled. With showPhotos false or a null
                // avatarAttachmentUrl, the same placeholder icon is shown. The image is clipped
                // again so that the cropped picture fills the circle.
                if (showPhotos && avatarUrl != null) {
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // The placeholder is 28dp, half of the 56dp circle, and is centered by the
                    // Box's contentAlignment.
                    Icon(
                        imageVector = Icons.Outlined.AccountCircle,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = theme.cardTextSecondary
                    )
                }
            }
        },
        headerLeading = {
            // Age + Sex
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An age of 0 is hidden. Any other value, negative ones included, is printed after
                // the symbol literal.
                if (profile.age != 0) {
                    Text(
                        text = "\uD83C\uDF82 ${profile.age}",
                        color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                // The sex line has no condition, so every card shows it, even when the age is
                // hidden.
                val sexInfo = sexLabelAndSymbol(profile.sex)
                Text(
                    text = "${sexInfo.symbol} (${sexInfo.label})",
                    color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Clip,
                    softWrap = false,
                    maxLines = 1
                )
            }
        },
        title = {
            // Display name (main) + optional handle
            Column {
                Text(
                    text = profile.displayName,
                    color = if (isSelected) theme.cardTextSelected else theme.cardText,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
                // A blank handle such as "  " is skipped. Otherwise it is shown with an "@"
                // prefix, so "anna" becomes "@anna".
                if (profile.handle.isNotBlank()) {
                    Text(
                        text = "@${profile.handle}",
                        color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        },
        content = {
            // Full-width block: photos + bio, with top padding
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
            ) {
                // All four conditions must hold. For example, a selected card with preventExpand
                // true shows no grid even when photoUrls has entries.
                if (showPhotos && isSelected && !preventExpand && photoUrls.isNotEmpty()) {
                    EdictaPhotosGrid(
                        "",
                        photoUrls,
                        true,
                        mode = EdictaPhotosGridMode.VIEW,
                    )
                }
                // This spacer sits outside both conditions, so the 10dp gap appears even when
                // there are no photos and no bio.
                Spacer(Modifier.height(10.dp))
                // Null and blank bios are skipped. The non-null assertion on the next call relies
                // on this check having passed.
                if (!profile.bio.isNullOrBlank()) {
                    EdictaCardMessageText(
                        text = profile.bio!!,
                        collapsedMaxLines = 2,
                        isSelected = isSelected
                    )
                }
            }
        },
        headerTrailing = {
            // Badges, shown only when not selected
            if (!isSelected) {
                // The badges are checked one by one in a fixed order (oath, relation,
                // confirmation, blocked), so several can appear together. An oath of 0 still shows
                // a badge, because only null is excluded.
                if(oath != null) {
                    OathBadge(oath)
                }
                // The value is compared with true, so a null hasRelations counts the same as
                // false.
                if(profile.hasRelations == true) {
                    HasRelationBadge()
                }
                if(profile.requiresRelationTerminationConfirmation) {
                    RequiresConfirmationBadge()
                }
                // One badge covers both directions, whether the profile is blocked or blocked by
                // the current user. If both flags are true, a single badge is shown.
                if(profile.blocked || profile.blockedByMe) {
                    BlockedBadge()
                }
            }
        },
    )
}

// ---- Helpers ----

/** Sex symbol together with its localized label. */
private data class SexInfo(
    val symbol: String,
    val label: String,
)

/** Symbol and localized label for the given sex. */
private fun sexLabelAndSymbol(sex: Sex): SexInfo {
    /**
     * The when has no else branch, so it lists every Sex value, and adding a new one without a
     * branch here fails to compile. The labels come from T lookups on the value_sex_* keys, while
     * the symbols are fixed literals.
     */
    return when (sex) {
        Sex.MALE -> SexInfo(symbol = "\u2642", T { value_sex_male })
        Sex.FEMALE -> SexInfo(symbol = "\u2640", T { value_sex_female })
        Sex.DIVERSE -> SexInfo(symbol = "\u26a7", T { value_sex_diverse })
    }
}
