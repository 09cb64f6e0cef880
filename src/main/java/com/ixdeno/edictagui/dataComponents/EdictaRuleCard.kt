/*
 * Renders one rule as a card inside the EdictaCard shell, with a translated one-line title, an
 * optional photo grid, a description snippet and a badge row. The isSelected flag changes each
 * part: it picks the title colour, is required for the photo grid, and hides the status badges
 * while selected. The breach count badge is still shown when selected, but only when the count is
 * above zero.
 */
package com.ixdeno.edictagui.dataComponents

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.ixdeno.edictacore.domain.RuleLike
import com.ixdeno.edictagui.component.BazarBadge
import com.ixdeno.edictagui.component.BlockedBadge
import com.ixdeno.edictagui.component.BreachBadge
import com.ixdeno.edictagui.component.EdictaCard
import com.ixdeno.edictagui.component.EdictaCardMessageText
import com.ixdeno.edictagui.component.PhotoBadge
import com.ixdeno.edictagui.localization.Translator
import com.ixdeno.edictagui.theme.ThemeManager

// ---------------------------------------------------------------------------
// RULE CARD  –  uses EdictaCard as the outer shell
// ---------------------------------------------------------------------------

/**
 * EdictaRuleCard
 *
 * Displays a Rule in line with EdictaCard
 * - Header: title bold, first line
 * - Body: description truncated to 2 lines
 * - Bottom row: status badges relevant visually + breach count badge if > 0
 *
 *
 * @param item A rule-interface shaped instance.
 * @param onClick Optional lambda invoked when the card is tapped.
 */
@Composable
fun EdictaRuleCard(
    item: RuleLike,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    showPhotos: Boolean = false,
    showPublished: Boolean = true,
    photoUrls: List<String> = emptyList(),
    onClick: (() -> Unit)? = null,
) {
    // The theme is read once per composition and supplies both the selected and unselected title
    // colours used below.
    val ts = ThemeManager.getCurrentTheme()

    EdictaCard(
        modifier = modifier,
        isSelected = isSelected,
        onClick = onClick,

        title = {
            Text(
                text = Translator.tr(item.title),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = if (isSelected) ts.cardTextSelected else ts.cardText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },

        content = {
            if (showPhotos && isSelected && photoUrls.isNotEmpty()) {
                // The grid appears only when showPhotos, isSelected and a non-empty photoUrls all
                // hold, and VIEW mode gives pure browsing with no highlight, delete or add.
                EdictaPhotosGrid(
                    "",
                    photoUrls,
                    true,
                    mode = EdictaPhotosGridMode.VIEW,
                )
            }
            val snippet = item.description ?: ""
            if (snippet.isNotBlank()) {
                // A null description becomes an empty string, so a missing or blank description
                // leaves the body empty; otherwise the translated text is collapsed to two lines.
                EdictaCardMessageText(Translator.tr(snippet),
                    collapsedMaxLines = 2,
                    isSelected = isSelected
                )
            }
        },

        badges = {
            if (!isSelected){
                /** Badges */

                if (showPublished) {
                    // The published badge needs showPublished and item.isPublished together, and
                    // like all status badges here, an unselected card.
                    if (item.isPublished) {
                        BazarBadge()
                    }
                }
                // The photo badge ignores showPublished and depends only on item.hasAttachments.
                if (item.hasAttachments) {
                    PhotoBadge()
                }
                // The blocked badge is likewise independent of the other flags, so several status
                // badges can show at once.
                if (item.blocked) {
                    BlockedBadge()
                }

            }

            /** Breach count badge (only > 0) */
            item.breachesCount.takeIf { it > 0 }?.let { count ->
                BreachBadge(count)
            }
        }
    )
}
