/*
 * Shows one invitation as a themed card by filling the slots of EdictaCard with an avatar, the
 * subject, a direction label, the body, a short relative time and status badges. Which side is
 * shown depends on the current profile in AppStore. If that profile sent the invitation, the
 * recipient's name and avatar appear; otherwise the sender's do. Text colors switch to the
 * selected variants when isSelected is true, and the badges are hidden entirely while the card is
 * selected. The caller supplies the click handler and can turn off photo loading with showPhotos.
 */
package com.ixdeno.edictagui.dataComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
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
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictagui.component.BlockedBadge
import com.ixdeno.edictagui.component.EdictaCard
import com.ixdeno.edictagui.component.EdictaCardMessageText
import com.ixdeno.edictagui.component.RequiresConfirmationBadge
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Builds the header label from a localized prefix plus the other party's name, so the label reads
 * as addressed to or received from that person.
 */
private fun invitationHeaderLeading(invitation: Invitation): String {
    val me = AppStore.requireProfile()
    // Example: if senderId equals my id, the label is the msg_to text followed by recipientName.
    // If the ids differ, it is the msg_from text followed by senderName.
    return if (invitation.senderId == me.id) "${T { msg_to }} ${invitation.recipientName}"
    else "${T { msg_from }} ${invitation.senderName}"
}

/** Card de invitación */
@Composable
fun EdictaInvitationCard(
    invitation: Invitation,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    onClick: (() -> Unit)? = null,
    showPhotos: Boolean = true
) {
    // The theme is read once per composition, and every slot lambda below uses this same instance.
    val theme = ThemeManager.getCurrentTheme()
    // The avatar slot repeats the sender check from invitationHeaderLeading, so the photo and the
    // name label always refer to the same person.
    EdictaCard(
        modifier = modifier,
        isSelected = isSelected,
        onClick = onClick,
        avatar = {
            val avatarUrl = if (invitation.senderId == AppStore.requireProfile().id) invitation.recipientAvatarUrl else invitation.senderAvatarUrl
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(theme.cardBackground.copy(alpha = 0.1f))
                    .border(1.dp, theme.cardBorder, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The icon is used when photos are off and also when the chosen party has no URL.
                // For example, an outgoing invitation with a null recipientAvatarUrl shows the
                // icon even if senderAvatarUrl is set.
                if (showPhotos && avatarUrl != null) {
                    // Crop scaling fills the whole 56dp circle, and the extra clip keeps the edges
                    // of the image round.
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // A placeholder icon at 28dp sits centered inside the 56dp circle.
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
            Text(
                text = invitation.subject,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = if (isSelected) theme.cardTextSelected else theme.cardText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        headerLeading = {
            val sender = invitationHeaderLeading(invitation).ifBlank { "—" }
            Text(
                text = sender,
                style = MaterialTheme.typography.bodySmall,
                color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        message = {
            val secondary = (invitation.body ?: "")
            if (secondary.isNotBlank()) {
                // This is reached only when the body is non-null and not blank. A null body is
                // treated as empty, so the message slot draws nothing.
                EdictaCardMessageText(
                    text = secondary,
                    collapsedMaxLines = 2,
                    isSelected = isSelected
                )
            }
        },
        headerTrailing = {
            Text(
                text = invitation.createdAt.toRelativeTimeShort(),
                style = MaterialTheme.typography.bodySmall,
                color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
                maxLines = 1,
                overflow = TextOverflow.Clip
            )
        },
        badges = {
            if (!isSelected) {
                // The two badge checks are independent, so an invitation can show both badges at
                // once.
                if (invitation.terminationRequiresConfirmation) {
                    RequiresConfirmationBadge()
                }
                // Either block direction shows the same badge, whether the invitation is blocked
                // or was blocked by the current user.
                if (invitation.blocked || invitation.blockedByMe) {
                    BlockedBadge()
                }
            }
        }
    )
}
