/*
 * Renders one message as a card for a list. It first decides whether the current profile received
 * or sent the message, then builds slot lambdas for the sync icon, the sender or recipient line,
 * the relative date, the subject, the body and the badges, and passes them all to EdictaCard. The
 * body is translated and then has its placeholders filled from the message's own fields. Selecting
 * the card changes the text colors, can reveal attachment photos, and hides the badges.
 */
package com.ixdeno.edictagui.dataComponents

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.sync.SyncState
import com.ixdeno.edictacore.domain.Message
import com.ixdeno.edictagui.component.BlockedBadge
import com.ixdeno.edictagui.component.EdictaCard
import com.ixdeno.edictagui.component.EdictaCardMessageText
import com.ixdeno.edictagui.component.PhotoBadge
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.localization.Translator
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun EdictaMessageCard(
    message: Message,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    showPhotos: Boolean = false,
    syncState: SyncState? = null,   // null = nothing there
    onClick: (() -> Unit)? = null
) {
    val theme = ThemeManager.getCurrentTheme()

    // A message counts as received only when the active profile's id equals recipientId; every
    // other message is treated as sent.
    val isReceived = AppStore.requireProfile().id == message.recipientId
    // Three-state flag: a received, unread message gives true, a received, read message gives
    // false, and a sent message gives null, so sent cards get no unread marker at all.
    val unreadDot = if (isReceived) message.readAt == null else null

    // Sync status icon (pending or failed) for sent messages
    val statusIcon: (@Composable () -> Unit)? = if (isReceived) {
        null   // received: no status icon
    } else {
        {
            // For sent messages the lambda always exists, even when it draws nothing: a null
            // syncState or any state not listed falls to the empty branch.
            when (syncState) {
                SyncState.PENDING_CREATE,
                SyncState.PENDING_UPDATE,
                SyncState.PENDING_DELETE -> Icon(
                    Icons.Outlined.Sync,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp).alpha(0.85f),
                    tint = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary
                )

                // A failed sync uses a different icon and a slightly higher alpha (0.95 against
                // 0.85) than the pending states.
                SyncState.SYNC_FAILED -> Icon(
                    Icons.Outlined.ErrorOutline,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp).alpha(0.95f),
                    tint = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary
                )
                else                  -> {}
            }
        }
    }

    // Sender/Receiver
    val recipient: @Composable () -> Unit = {
        val dash = "—"
        val labelKey = if (isReceived) T { msg_from } else T { msg_to }
        val name = if (isReceived) {
            // A blank name falls back to the em dash, so the line reads "label —" rather than
            // ending with an empty name.
            message.senderName.ifBlank { dash }
        } else {
            message.recipientName.ifBlank { dash }
        }

        Text(
            "$labelKey ${name}",
            style = MaterialTheme.typography.bodySmall,
            color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }

    // Date
    val meta: @Composable () -> Unit = {
        Text(
            message.createdAt.toRelativeTimeShort(),
            style = MaterialTheme.typography.bodySmall,
            color = if (isSelected) theme.cardTextSelected else theme.cardTextSecondary,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            softWrap = false,
        )
    }

    // Subject
    val headline: @Composable () -> Unit = {
        Text(
            Translator.tr(message.subject),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = if (isSelected) theme.cardTextSelected else theme.cardText,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }

    // Body
    val supporting: @Composable () -> Unit = {
        if (showPhotos && isSelected && message.attachmentUrls.isNotEmpty()) {
            // Photos appear above the body text only when the caller allows them, the card is
            // selected, and there is at least one attachment URL.
            EdictaPhotosGrid(
                label = "",
                photoUrls = message.attachmentUrls,
                showPhotos = true,
                mode = EdictaPhotosGridMode.VIEW,
            )
        }

        val supportRaw: String = message.body ?: ""
        if (supportRaw.isNotBlank()) {
            // Translation runs before substitution, so placeholders in the translated text get
            // filled, while the inserted names themselves are never translated.
            var supportFmt: String = Translator.tr(supportRaw)

            // Sender {sender}
            if ("{sender}" in supportFmt) {
                val senderName = message.senderName.ifBlank { "—" }
                supportFmt = supportFmt.replace("{sender}", senderName)
            }

            // Recipient {recipient}
            if ("{recipient}" in supportFmt) {
                val recipientName = message.recipientName.ifBlank { "—" }
                supportFmt = supportFmt.replace("{recipient}", recipientName)
            }

            // Rule {rule}
            if ("{rule}" in supportFmt && message.objectId != null) {
                // The rule, task and punishment placeholders all read the same objectName, and
                // they are filled only when objectId is set. Otherwise the literal placeholder
                // stays in the text. For example, "Task {task} done" with objectName "Dishes"
                // gives "Task Dishes done", and with a blank objectName it gives "Task — done".
                val ruleName = message.objectName
                    ?.takeIf { it.isNotBlank() } ?: "—"
                supportFmt = supportFmt.replace("{rule}", ruleName)
            }

            // Task {task}
            if ("{task}" in supportFmt && message.objectId != null) {
                val taskTitle = message.objectName
                    ?.takeIf { it.isNotBlank() } ?: "—"
                supportFmt = supportFmt.replace("{task}", taskTitle)
            }

            // Punishment {punishment}
            if ("{punishment}" in supportFmt && message.objectId != null) {
                val poenaTitle = message.objectName
                    ?.takeIf { it.isNotBlank() } ?: "—"
                supportFmt = supportFmt.replace("{punishment}", poenaTitle)
            }

            // The text collapses to two lines, and the selection state is passed on so the text
            // can follow the card's colors.
            EdictaCardMessageText(
                text = supportFmt,
                collapsedMaxLines = 2,
                isSelected = isSelected,
            )
        }
    }

    // Chips
    val trailing: @Composable () -> Unit = {
        if (!isSelected) {
            // Chip blocked
            if (message.blocked || message.blockedByMe) {
                // Badges show only while the card is not selected, and either blocked flag alone
                // is enough to show the blocked badge.
                BlockedBadge()
            }
            // Chip Photo
            if (message.hasAttachment) {
                PhotoBadge()
            }
        } else null
    }

    // Every slot is passed in, even ones that may render nothing. statusIcon is the only slot that
    // can be null, and only for received messages.
    EdictaCard(
        modifier = modifier,
        isSelected = isSelected,
        onClick = onClick,
        isNew = unreadDot,
        statusIndicator = statusIcon,
        headerLeading = recipient,
        headerTrailing = meta,
        title = headline,
        message = supporting,
        badges = trailing
    )
}
