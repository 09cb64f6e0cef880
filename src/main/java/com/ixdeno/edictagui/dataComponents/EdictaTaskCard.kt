/*
 * Draws one task as a card, first checking the task's visibility mode, its timing status and the
 * active profile's role to decide whether the card is skipped, blurred or drawn normally. The card
 * fills the title, header, badge and content slots of EdictaCard. A one-second counter, read only
 * inside the header, makes the time label recompose so it stays current. Badges appear only while
 * the card is unselected. Photos and the proof code appear only while it is selected. The message
 * template is filled from the task's arguments, with a sender name added when the arguments lack
 * one.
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.ixdeno.edictacore.domain.TaskLike
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.TaskTimingStatus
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

/**
 * Each click goes to onClick. The photo list is used only when showPhotos is true and the card is
 * selected.
 */
@Composable
fun EdictaTaskCard(
    item: TaskLike,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    showPhotos: Boolean = false,
    showPublished: Boolean = true,
    photoUrls: List<String> = emptyList(),
    onClick: (() -> Unit)? = null
) {
    val currentTheme = ThemeManager.getCurrentTheme()
    // Starts as null until the active profile is collected. A null profile only changes the sender
    // fallback below.
    val profile by AppStore.selectedActiveProfile.collectAsState(initial = null)
    // A scheduled HINT task seen by a passive profile is still drawn, but every slot gets the blur
    // modifier below.
    val isHinted = item.visibilityUntilStart == VisibilityUntilStartMode.HINT &&
        item.timingStatus == TaskTimingStatus.SCHEDULED &&
        AppStore.requireProfile().role == AppRole.PASSIVE
    // A scheduled INVISIBLE task seen by a passive profile draws nothing at all. Because this
    // check comes before the remember and LaunchedEffect calls, no ticker starts for such a card.
    val shouldRenderInvisible = item.visibilityUntilStart == VisibilityUntilStartMode.INVISIBLE &&
        item.timingStatus == TaskTimingStatus.SCHEDULED &&
        AppStore.requireProfile().role == AppRole.PASSIVE
    if (shouldRenderInvisible) return
    // Draws the slot content into an offscreen layer, then blurs it by 6 dp. The same modifier is
    // reused in all four slots, so the whole card looks hidden, not just one part.
    val blurredModifier = if (isHinted) {
        Modifier
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .blur(6.dp)
    } else {
        Modifier
    }
    // Remembered so the count survives recomposition. Only its changes matter, never its value.
    val timingRefreshTick = remember { mutableStateOf(0) }

    // Keyed on item.id, so a new task restarts the loop. The loop has no exit of its own and ends
    // only when the effect is cancelled as the card leaves composition or the key changes.
    LaunchedEffect(item.id) {
        while (true) {
            delay(1000)
            timingRefreshTick.value += 1
        }
    }

    EdictaCard(
        modifier = modifier,
        isSelected = isSelected,
        onClick = onClick,
        title = {
            Box(
                modifier = blurredModifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = Translator.tr(item.title),
                    color = if (isSelected) currentTheme.cardTextSelected else currentTheme.cardText,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        },
        headerTrailing = {
            Box(
                modifier = blurredModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // Recurring schedule entries, active or inactive, never show a time label.
                if (item.status != TaskStatus.SCHEDULE_ACTIVE && item.status != TaskStatus.SCHEDULE_INACTIVE) {
                    // Reading the tick makes the time label recompose every second
                    timingRefreshTick.value
                    // Each case picks a date and a prefix. Running tasks with no deadline show
                    // nothing.
                    when (item.timingStatus) {
                        TaskTimingStatus.RUNNING_NO_DEADLINE -> Unit
                        TaskTimingStatus.SCHEDULED -> {
                            // A scheduled task with a null startAt shows no label.
                            item.startAt?.let { startAt ->
                                EdictaTimeLabel(
                                    date = startAt,
                                    color = if (isSelected) currentTheme.cardTextSelected else currentTheme.cardTextSecondary,
                                    prefix = Translator.tr("prefix_starts_at")
                                )
                            }
                        }
                        TaskTimingStatus.OVERDUE -> {
                            // Overdue deadlines use the error colour, except on a selected card,
                            // which always uses the selected text colour.
                            item.deadline?.let { deadline ->
                                EdictaTimeLabel(
                                    date = deadline,
                                    color = if (isSelected) currentTheme.cardTextSelected else currentTheme.statusError,
                                    prefix = Translator.tr("prefix_overdue")
                                )
                            }
                        }
                        TaskTimingStatus.RUNNING -> {
                            item.deadline?.let { deadline ->
                                EdictaTimeLabel(
                                    date = deadline,
                                    color = if (isSelected) currentTheme.cardTextSelected else currentTheme.cardTextSecondary,
                                    prefix = Translator.tr("prefix_until")
                                )
                            }
                        }
                    }
                }
            }
        },
        badges = {
            Box(
                modifier = blurredModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // A selected card shows no badges at all.
                if (!isSelected) {
                    // A code that is present but blank counts as no code, the same test used for
                    // the code field below.
                    if (!item.proofCode.isNullOrBlank()) CodeBadge()
                    if (showPublished && item.isPublished) BazarBadge()
                    if (item.hasAttachments) PhotoBadge()
                    if (item.blocked) BlockedBadge()
                }
            }
        },
        content = {
            Column(
                modifier = blurredModifier.fillMaxWidth()
            ) {
                // The grid is shown in view mode, with an empty first argument.
                if (showPhotos && isSelected && photoUrls.isNotEmpty()) {
                    EdictaPhotosGrid(
                        "",
                        photoUrls,
                        true,
                        mode = EdictaPhotosGridMode.VIEW
                    )
                }
                val messageTemplate = item.messageTemplate
                if (!messageTemplate.isNullOrBlank()) {
                    val translatedTemplate = Translator.tr(messageTemplate)
                    // A missing profile, a missing name or a blank name all become "—".
                    val senderName = profile?.displayName?.takeIf { it.isNotBlank() } ?: "—"
                    // The task's own arguments come first, so a "sender" entry in messageArgs wins
                    // over the profile name.
                    val args = buildMap {
                        putAll(item.messageArgs)
                        if (!containsKey("sender")) {
                            put("sender", senderName)
                        }
                    }
                    var rendered = translatedTemplate
                    // Each key replaces every "{key}" in the text. For example, "From {sender}"
                    // with no arguments and a blank display name becomes "From —". Placeholders
                    // with no matching key stay in the text unchanged.
                    for ((key, value) in args) {
                        rendered = rendered.replace("{$key}", value)
                    }
                    // Skips the message when the template, after translation and filling, is only
                    // whitespace.
                    if (rendered.isNotBlank()) {
                        EdictaCardMessageText(
                            text = rendered,
                            collapsedMaxLines = 2,
                            isSelected = isSelected
                        )
                    }
                }
                // The proof code stays hidden from passive profiles until the task has started
                if (isSelected && !item.proofCode.isNullOrBlank() &&
                    (item.timingStatus != TaskTimingStatus.SCHEDULED ||
                        AppStore.requireProfile().role != AppRole.PASSIVE)
                ) {
                    // The translated label and the code field sit side by side, centred
                    // vertically.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = Translator.tr("value_code_required"),
                            color = if (isSelected) currentTheme.cardTextSelected else currentTheme.cardText,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The start padding on an empty Spacer adds an 8 dp gap between the label
                        // and the field.
                        Spacer(modifier = Modifier.padding(start = 8.dp))
                        // The condition above has already required a non-blank proof code before
                        // this is reached.
                        EdictaCodeField(
                            code = item.proofCode!!
                        )
                    }
                }
            }
        }
    )
}
