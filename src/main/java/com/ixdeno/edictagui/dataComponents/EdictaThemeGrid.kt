/*
 * Renders a labeled two-column grid of theme cards, one for each entry in ThemeCatalog.all, where
 * each card previews that theme's background and title colors. The label and card borders use the
 * current theme from ThemeManager, while each card's fill and text use the theme it stands for.
 * Selection is not stored here: the caller supplies selectedThemeKey and gets taps through
 * onThemeSelected, and must pass the new key back for the highlight to move.
 */
package com.ixdeno.edictagui.dataComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.theme.ThemeCatalog
import com.ixdeno.edictagui.theme.ThemeKey
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * When selectedThemeKey is null or matches no descriptor key, every card keeps the thin default
 * border.
 */
@Composable
fun EdictaThemeGrid(
    label: String,
    selectedThemeKey: ThemeKey? = null,
    onThemeSelected: (ThemeKey) -> Unit,
) {
    // This is the app's current theme, used only for the label and frames, unlike themeVal inside
    // each card.
    val theme = ThemeManager.getCurrentTheme()
    val cardShape = RoundedCornerShape(12.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = 16.dp),
            color = theme.fieldTitle,
            style = MaterialTheme.typography.bodyMedium,
        )

        val themes = ThemeCatalog.all
        val theChip = RoundedCornerShape(14.dp)
        Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // chunked(2) splits the catalog into rows of two, so 5 themes give rows of 2, 2 and 1;
            // an empty catalog draws no rows, only the label.
            themes.chunked(2).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Pads each row to two entries with null, so a lone last card keeps half the
                    // width instead of taking the whole row through weight; a full row adds
                    // List(0), which is nothing.
                    val filledRow = row + List(2 - row.size) { null }

                    filledRow.take(2).forEach { descriptor ->
                        if (descriptor == null) {
                            // Empty cell to maintain alignment
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1.6f),
                            )
                        } else {
                            val themeVal = descriptor.theme
                            // A selected card gets a 2dp pillFrame border, and every other card
                            // gets a 1dp cardBorder.
                            val isSelected = selectedThemeKey == descriptor.key

                            // clip comes before background so the fill follows the rounded
                            // corners, and clickable comes before padding so the whole card,
                            // including the 12dp inset, takes taps; aspectRatio 1.6 makes a
                            // 160dp-wide card 100dp tall.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1.6f)
                                    .clip(theChip)
                                    .background(themeVal.backgroundPrimary)
                                    .border(
                                        width = if (isSelected) 2.dp else 1.dp,
                                        color = if (isSelected)
                                            theme.pillFrame
                                        else
                                            theme.cardBorder,
                                        shape = theChip,
                                    )
                                    .clickable {
                                        // Only reports the key, and nothing here changes until the
                                        // caller updates selectedThemeKey.
                                        onThemeSelected(descriptor.key)
                                    }
                                    .padding(12.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Draws the name in the represented theme's textTitle over its
                                // backgroundPrimary, previewing that theme's contrast.
                                Text(
                                    text = descriptor.displayName,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = themeVal.textTitle,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
