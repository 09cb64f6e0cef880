/*
 * Shows a Category as a card whose only content is its translated title in bold. Selection state
 * and the optional click handler go straight through to EdictaCard. The same isSelected flag picks
 * between the current theme's selected and normal card text colors, so the title color follows the
 * card's selected state.
 */
package com.ixdeno.edictagui.dataComponents

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictagui.component.EdictaCard
import com.ixdeno.edictagui.localization.Translator
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun EdictaCategoryCard(
    category: Category,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val theme = ThemeManager.getCurrentTheme()
    EdictaCard (
        modifier = modifier,
        isSelected = isSelected,
        onClick = onClick
    ) {
        // The title is limited to one line, and longer titles are cut with an ellipsis instead of
        // wrapping.
        Text(
            text = Translator.tr(category.title),
            color = if (isSelected) theme.cardTextSelected else theme.cardText,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
