/*
 * Draws a themed card as a Compose column. It holds an optional status or "new" marker, an
 * optional avatar, a weighted column of header, title, message and custom slots, and an optional
 * right-aligned badge row underneath. EdictaCard provides LocalEdictaCardExpanded as true only
 * when the card is selected and preventExpand is false. EdictaCardMessageText, placed in the
 * card's slots, reads that value to show either a clamped, ellipsized preview or the full text.
 * Both functions take their colors from ThemeManager's current theme, and two private helpers turn
 * the variant into a corner radius and an inner padding.
 */
package com.ixdeno.edictagui.component

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.theme.ThemeManager

/**
 * The default of false keeps EdictaCardMessageText collapsed when it is used outside any
 * EdictaCard. Because this is a static local, a change in the provided value recomposes the whole
 * provided subtree, not only the readers.
 */
val LocalEdictaCardExpanded: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * Both variants currently share a 16.dp radius. The when has no else branch, so a new
 * EdictaCardVariant value must be given a case here before the code compiles.
 */
private fun cornerRadius(variant: EdictaCardVariant): Dp = when (variant) {
    EdictaCardVariant.Regular -> 16.dp
    EdictaCardVariant.Compact -> 16.dp
}

/**
 * This padding is applied last in the card's modifier chain, so it sits inside the border and
 * inside the clickable area. Regular gives 14.dp and Compact gives 10.dp.
 */
private fun contentPadding(variant: EdictaCardVariant): Dp = when (variant) {
    EdictaCardVariant.Regular -> 14.dp
    EdictaCardVariant.Compact -> 10.dp
}

/**
 * A reusable card component.
 *
 * Supports customizable content in various positions.
 *
 * @param modifier Modifier for the card container
 * @param isSelected Whether the card is selected
 * @param preventExpand Prevents automatic expansion on selection
 * @param variant Layout and padding variant
 * @param onClick Optional click handler for the entire card
 * @param headerLeading Content placed to the left in the header row
 * @param headerTrailing Content placed to the right in the header row
 * @param statusIndicator Optional status indicator displayed at the leftmost position
 * @param isNew Shows a dot when true and an empty placeholder when false; ignored when statusIndicator is set
 * @param avatar Optional avatar/contact image
 * @param title Main title text content
 * @param message Message preview content
 * @param badges Key-value badges row
 * @param content Additional custom content
 */
@Composable
fun EdictaCard(
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    preventExpand: Boolean = false,
    variant: EdictaCardVariant = EdictaCardVariant.Regular,
    onClick: (() -> Unit)? = null,
    isNew: Boolean? = null,
    statusIndicator: (@Composable () -> Unit)? = null,
    avatar: (@Composable () -> Unit)? = null,
    headerLeading: (@Composable () -> Unit)? = null,
    headerTrailing: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    message: (@Composable () -> Unit)? = null,
    badges: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null
) {
    val currentTheme = ThemeManager.getCurrentTheme()
    val cornerRadius = cornerRadius(variant)
    val shape = RoundedCornerShape(cornerRadius)
    // The interaction source is remembered so it survives recomposition. It is passed with
    // indication = null, so a tap on the card shows no ripple or other press feedback.
    val interactionSource = remember { MutableInteractionSource() }

    val cardBackground = if (isSelected) {
        currentTheme.cardBackgroundSelected
    } else {
        currentTheme.cardBackground
    }

    val cardBorder = currentTheme.cardBorder

    // When onClick is null, no clickable modifier is added, so the card takes no clicks and has no
    // click semantics.
    val clickModifier = if (onClick != null) {
        Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        )
    } else {
        Modifier
    }

    // Expansion is isSelected && !preventExpand. For example, a selected card with preventExpand =
    // true provides false, so its message text stays clamped to its collapsed line count.
    CompositionLocalProvider(
        LocalEdictaCardExpanded provides (isSelected && !preventExpand)
    ) {
        // Order matters here. The shadow comes before the clip so it is drawn outside the rounded
        // shape, while the background and border come after it and follow the shape. Clickable
        // comes before padding, so the padded margin is also tappable. animateContentSize animates
        // the height change when a message expands or collapses.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp,
                    shape = shape
                )
                .clip(shape)
                .background(cardBackground)
                .border(
                    width = 1.dp,
                    color = cardBorder,
                    shape = shape
                )
                .then(clickModifier)
                .animateContentSize()
                .padding(contentPadding(variant))
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Status indicator, or the isNew dot/placeholder, before the avatar
                    if (statusIndicator != null) {
                        // The indicator is confined to a 10.dp box followed by a 10.dp gap, the
                        // same width that the isNew dot or placeholder takes. If both
                        // statusIndicator and isNew are null, no space is reserved at all. isNew =
                        // false reserves 20.dp so text lines up with cards that show the dot.
                        Box(
                            modifier = Modifier
                                .size(10.dp)
                                .align(Alignment.CenterVertically),
                            contentAlignment = Alignment.Center
                        ) {
                            statusIndicator()
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                    } else if (isNew != null) {
                        if (isNew) {
                            Box(
                                modifier = Modifier
                                    .size(10.dp)
                                    .clip(CircleShape)
                                    .background(currentTheme.backgroundPrimary)
                                    .align(Alignment.CenterVertically)
                            )
                        } else {
                            Spacer(modifier = Modifier.size(10.dp))
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                    }

                    // Avatar (if provided)
                    if (avatar != null) {
                        // The avatar slot is a fixed 56.dp square, whatever the size of its
                        // content.
                        Box(modifier = Modifier.size(56.dp)) {
                            avatar()
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                    }

                    // Content column
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The separate header row appears when headerLeading is set, or when only
                        // headerTrailing is set without a title. Example: title plus
                        // headerTrailing without headerLeading gives false, so the trailing
                        // content is drawn once, in the title row instead.
                        val usesHeaderLeading =
                            headerLeading != null || (title == null && headerTrailing != null)

                        if (usesHeaderLeading) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                if (headerLeading != null) {
                                    headerLeading()
                                    Spacer(modifier = Modifier.weight(1f))
                                    headerTrailing?.invoke()
                                } else {
                                    // With no leading content, the weighted spacer pushes the
                                    // trailing content to the right edge.
                                    Spacer(modifier = Modifier.weight(1f))
                                    headerTrailing?.invoke()
                                }
                            }
                        }

                        // Title; shares its row with the trailing header content when there is no leading header
                        if (title != null) {
                            // When headerLeading is set, headerTrailing has already been drawn in
                            // the header row, so the title stands alone to avoid drawing it twice.
                            if (headerLeading != null) {
                                title()
                            } else {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The weight lets the title take all remaining width, which
                                    // keeps the trailing content right-aligned and fully visible.
                                    Box(modifier = Modifier.weight(1f)) {
                                        title()
                                    }
                                    headerTrailing?.invoke()
                                }
                            }
                        }

                        // Message preview
                        message?.invoke()

                        // Additional custom content
                        content?.invoke()
                    }
                }
            }

            // Key-value badges row
            if (badges != null) {
                // The outer Column has no spacing, so this empty spacer's top padding creates the
                // 8.dp gap above the badges.
                Spacer(modifier = Modifier.padding(top = 8.dp))
                // The outer row right-aligns the group of badges. The inner row spaces the
                // individual badges 6.dp apart.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        badges()
                    }
                }
            }
        }
    }
}

/**
 * Picks its line limit from the enclosing card's expansion state rather than from a parameter.
 * isSelected is separate and only switches the text color, so callers must pass it to match the
 * card.
 */
@Composable
fun EdictaCardMessageText(
    text: String,
    modifier: Modifier = Modifier,
    collapsedMaxLines: Int = 2,
    isSelected: Boolean = false
) {
    val currentTheme = ThemeManager.getCurrentTheme()
    val isExpanded = LocalEdictaCardExpanded.current
    // Int.MAX_VALUE removes the limit when expanded. When collapsed, text is clamped to
    // collapsedMaxLines, which defaults to 2, and ends in an ellipsis.
    val maxLines = if (isExpanded) Int.MAX_VALUE else collapsedMaxLines
    val overflow = if (isExpanded) TextOverflow.Clip else TextOverflow.Ellipsis

    Text(
        text = text,
        modifier = modifier,
        color = if (isSelected) currentTheme.cardTextSelected else currentTheme.cardText,
        overflow = overflow,
        maxLines = maxLines,
        style = MaterialTheme.typography.bodySmall
    )
}
