/*
 * Renders one punishment as a card, choosing what appears from the item's timing and visibility
 * fields, the selection flag and the current profile's role. A scheduled item is dropped for a
 * passive profile in INVISIBLE mode and blurred in HINT mode, and one shared blur modifier wraps
 * every card slot. A coroutine keyed on the item id bumps a counter each second, and the badges
 * slot reads it so that slot redraws on each tick. Text colors switch between selected and normal
 * theme colors.
 */
package com.ixdeno.edictagui.dataComponents

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.PunishmentLike
import com.ixdeno.edictacore.domain.PunishmentTimingStatus
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictagui.component.BazarBadge
import com.ixdeno.edictagui.component.BlockedBadge
import com.ixdeno.edictagui.component.CodeBadge
import com.ixdeno.edictagui.component.EdictaCard
import com.ixdeno.edictagui.component.EdictaCardMessageText
import com.ixdeno.edictagui.component.EdictaCodeField
import com.ixdeno.edictagui.component.EdictaTimeLabel
import com.ixdeno.edictagui.component.PhotoBadge
import com.ixdeno.edictagui.localization.Translator
import com.ixdeno.edictagui.theme.ThemeManager

import kotlinx.coroutines.delay

@Composable
fun EdictaPunishmentCard(
    item: PunishmentLike,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    showPhotos: Boolean = false,
    showPublished: Boolean = true,
    photoUrls: List<String> = emptyList(),
    onClick: (() -> Unit)? = null
) {

    val theme = ThemeManager.getCurrentTheme()

    // Same item state as the check below but in HINT mode, so the card is still drawn, only
    // blurred through scheduledHintModifier.
    val shouldHintScheduledPunishment =
        item.visibilityUntilStart == VisibilityUntilStartMode.HINT &&
                item.timingStatus == PunishmentTimingStatus.SCHEDULED &&
                AppStore.requireProfile().role == AppRole.PASSIVE

    // A passive profile gets nothing emitted for a scheduled item whose mode is INVISIBLE; other
    // roles and other timing states fall through to the full card.
    if (
        item.visibilityUntilStart == VisibilityUntilStartMode.INVISIBLE &&
        item.timingStatus == PunishmentTimingStatus.SCHEDULED &&
        AppStore.requireProfile().role == AppRole.PASSIVE
    ) {
        return
    }

    val scheduledHintModifier =
        if (shouldHintScheduledPunishment) {
            // Offscreen compositing draws the slot into its own layer, and the 6 dp blur then
            // applies to that layer's content.
            Modifier
                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                .blur(6.dp)
        } else {
            Modifier
        }

    // Kept across recompositions; its value means nothing by itself and only serves as a state
    // read that schedules recomposition.
    val timingRefreshTick = remember { mutableStateOf(0) }

    // Keyed on item.id, so the loop restarts when the card shows another item and is cancelled
    // when the card leaves composition; until then it ticks once per second.
    LaunchedEffect(item.id) {
        while (true) {
            delay(1_000)
            timingRefreshTick.value++
        }
    }

    EdictaCard(
        modifier = modifier,
        isSelected = isSelected,
        onClick = onClick,

        badges = {
            Box(modifier = scheduledHintModifier) {
                // Reading the tick makes the time label recompose every second
                timingRefreshTick.value

                // Only a scheduled item with a non-null start time gets a label;
                // RUNNING_NO_DEADLINE shows no time at all.
                when (item.timingStatus) {
                    PunishmentTimingStatus.RUNNING_NO_DEADLINE -> Unit

                    PunishmentTimingStatus.SCHEDULED -> {
                        val startAt = item.startAt
                        if (startAt != null) {
                            EdictaTimeLabel(
                                date = startAt,
                                prefix = Translator.tr("prefix_starts_at"),
                                color = if (isSelected) theme.cardTextSelected
                                else theme.cardTextSecondary
                            )
                        }
                    }
                }
            }
        },

        title = {
            Box(
                modifier = scheduledHintModifier
                    .fillMaxWidth()
            ) {
                Text(
                    text = Translator.tr(item.title),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = if (isSelected) theme.cardTextSelected
                    else theme.cardText
                )
            }
        },

        content = {
            Column(
                modifier = scheduledHintModifier
                    .fillMaxWidth()
            ) {

                // The grid appears only when the caller allows photos, the card is selected and at
                // least one URL is given; an empty list shows nothing even when selected.
                if (showPhotos && isSelected && photoUrls.isNotEmpty()) {
                    EdictaPhotosGrid(
                        "",
                        photoUrls,
                        true,
                        mode = EdictaPhotosGridMode.VIEW
                    )
                }


                // A null, empty or whitespace-only description emits nothing; otherwise the text
                // is translated and starts collapsed to two lines.
                item.description
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        EdictaCardMessageText(
                            text = Translator.tr(it),
                            collapsedMaxLines = 2,
                            isSelected = isSelected
                        )
                    }

                // The code row needs selection and a non-blank code, and is withheld only for the
                // scheduled-and-passive pair. Example: selected, RUNNING_NO_DEADLINE, passive
                // profile → shown; selected, SCHEDULED, passive → hidden; selected, SCHEDULED, any
                // other role → shown.
                if (
                    isSelected &&
                    item.proofCode?.isNotBlank() == true &&
                    (
                            item.timingStatus != PunishmentTimingStatus.SCHEDULED ||
                                    AppStore.requireProfile().role != AppRole.PASSIVE
                            )
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = Translator.tr("value_code_required"),
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.Medium,
                            color = if (isSelected) theme.cardTextSelected
                            else theme.cardText
                        )
                        Spacer(
                            modifier = Modifier.padding(start = 8.dp)
                        )
                        // The non-null assertion relies on the proofCode check in the condition
                        // above.
                        EdictaCodeField(
                            code = item.proofCode!!
                        )
                    }
                }
            }
        },

        headerTrailing = {
            Box(modifier = scheduledHintModifier) {
                // Badges appear only on a collapsed card, since a selected card shows its details
                // in the content slot instead.
                if (!isSelected) {

                    // Unlike the code row, this badge has no timing or role check, so a passive
                    // profile can see it on a scheduled item.
                    if (item.proofCode?.isNotBlank() == true)
                        CodeBadge()

                    // showPublished defaults to true, so callers must opt out to hide this badge
                    // on published items.
                    if (showPublished && item.isPublished)
                        BazarBadge()

                    if (item.hasAttachments)
                        PhotoBadge()

                    if (item.blocked)
                        BlockedBadge()
                }
            }
        },
    )
}
