/*
 * Renders one connected profile and its relation as an EdictaCard, filling the avatar, title,
 * message, content and badge slots from profile and relation fields. The isSelected flag drives
 * the text colours and hides the status badges. Together with preventExpand, it also decides
 * whether the photo grid appears. The bio is rendered whenever it is non-blank. The message row
 * gets its sex symbol and localized label from relationSexLabelAndSymbol, which returns them
 * bundled in the private RelationSexInfo. Colours come from the theme that ThemeManager returns
 * when the card composes.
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

import com.ixdeno.edictacore.domain.ConnectedProfile
import com.ixdeno.edictacore.domain.Sex
import com.ixdeno.edictagui.component.BlockedBadge
import com.ixdeno.edictagui.component.EdictaCard
import com.ixdeno.edictagui.component.EdictaCardMessageText
import com.ixdeno.edictagui.component.RequiresConfirmationBadge
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * A card that displays information about the [ConnectedProfile].
 */
@Composable
fun EdictaRelationCard(
    relationWithProfile: ConnectedProfile,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    onClick: (() -> Unit)? = null,
    showPhotos: Boolean = true,
    /** Prevent expand effect - but isSelected still applies logic */
    preventExpand: Boolean = false
) {
    // Profile data feeds every visual slot, while the relation is read only for the confirmation
    // badge below.
    val profile = relationWithProfile.profile
    val relation = relationWithProfile.relation

    val theme = ThemeManager.getCurrentTheme()

    // profile info only expands when selected and expansion isn't prevented
    val allowInfoExpansion = isSelected && !preventExpand

    // The selection and expansion flags, plus onClick (which may be null), are forwarded
    // unchanged, so EdictaCard decides how a click or expansion behaves.
    EdictaCard(
        modifier = modifier,
        isSelected = isSelected,
        preventExpand = preventExpand,
        onClick = onClick,

        avatar = {
            val displayUrl = profile.avatarAttachmentUrl

            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(theme.cardBackground.copy(alpha = 0.1f))
                    .border(1.dp, theme.cardBorder, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The image is loaded only when photos are enabled and a URL exists; otherwise a
                // tinted generic account icon fills the same 56dp circle. Both have a null content
                // description.
                if (showPhotos && displayUrl != null) {
                    AsyncImage(
                        model = displayUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Icon(
                        imageVector = Icons.Outlined.AccountCircle,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = theme.cardTextSecondary
                    )
                }
            }
        },

        title = {
            Column {
                Text(
                    text = profile.displayName,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isSelected) theme.cardTextSelected else theme.cardText,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A blank handle renders nothing, leaving only the display name; a non-blank one
                // such as "anna" is shown as "@anna".
                if (profile.handle.isNotBlank()) {
                    Text(
                        text = "@${profile.handle}",
                        style = MaterialTheme.typography.bodySmall,
                        color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        },

        message = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Only an age of exactly 0 hides the birthday entry; any other value is printed as
                // it stands.
                if (profile.age != 0) {
                    Text(
                        text = "🎂 ${profile.age}",
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                        color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
                    )
                }

                // The sex entry is always shown. For Sex.FEMALE the text becomes "♀ (" followed by
                // the localized female label and ")".
                val info = relationSexLabelAndSymbol(profile.sex)

                Text(
                    text = "${info.symbol} (${info.label})",
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                    color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
                )
            }

        },

        // edicta bio and photos
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
            ) {
                // photos (only if photos are shown, info may expand and there are photos)
                if (showPhotos && allowInfoExpansion && profile.attachmentUrls.isNotEmpty()) {
                    // showPhotos is passed as true because the enclosing check has already
                    // required it. VIEW mode is used since this card only displays the photos.
                    EdictaPhotosGrid(
                        "",
                        photoUrls = profile.attachmentUrls,
                        showPhotos = true,
                        mode = EdictaPhotosGridMode.VIEW
                    )
                }

                // This gap is added even when neither photos nor a bio follow.
                Spacer(Modifier.height(10.dp))

                // A null or blank bio renders nothing. Otherwise EdictaCardMessageText gets the
                // bio with a collapsed limit of two lines.
                profile.bio?.takeIf { it.isNotBlank() }?.let { bio ->
                    EdictaCardMessageText(
                        text = bio,
                        collapsedMaxLines = 2,
                        isSelected = isSelected
                    )
                }
            }
        },

        badges = {
            if (!isSelected) { // don't show status pills if selected
                // The confirmation badge is suppressed for blocked profiles. For example, with
                // terminationConfirmationEffective true and blocked true, only BlockedBadge
                // appears.
                if (relation.terminationConfirmationEffective && !profile.blocked) {
                    RequiresConfirmationBadge()
                }

                // Blocking in either direction, by the other profile or by the user, produces the
                // same single badge.
                if (profile.blocked || profile.blockedByMe) {
                    BlockedBadge()
                }
            }

        }
    )
}

/**
 * Both vals must be definitely assigned, so the when must cover every Sex constant. Adding a
 * constant to Sex breaks compilation here until a matching branch is added.
 */
private fun relationSexLabelAndSymbol(sex: Sex): RelationSexInfo {
    val label: String
    val symbol: String

    when (sex) {
        Sex.MALE -> {
            label = T { value_sex_male }
            symbol = "♂"
        }

        Sex.FEMALE -> {
            label = T { value_sex_female }
            symbol = "♀"
        }

        Sex.DIVERSE -> {
            label = T { value_sex_diverse }
            symbol = "⚧"
        }
    }

    // Arguments are positional, so the order (symbol first, then label) must match the constructor
    // below.
    return RelationSexInfo(symbol, label)
}

/**
 * The symbol precedes the label here, and the call above relies on that order.
 */
private data class RelationSexInfo(val symbol: String, val label: String)
