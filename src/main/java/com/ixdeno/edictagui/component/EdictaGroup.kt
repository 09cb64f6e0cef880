/*
 * Draws a rounded, translucent card with an optional titled header above caller-supplied content.
 * The open state is hoisted: the caller passes isExpanded and gets toggle requests through
 * onExpandedChange, plus onCollapse when a click closes the group. Collapsing works only when
 * isCollapsable is set and the label has non-blank text; otherwise the header is plain or absent
 * and the content is always shown.
 */
package com.ixdeno.edictagui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun EdictaGroup(
    label: String? = null,
    isCollapsable: Boolean = false,
    isExpanded: Boolean = true,
    onExpandedChange: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier,
    onCollapse: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // The theme supplies the header text colour and the arrow tint.
    val currentTheme = ThemeManager.getCurrentTheme()
    // One shape is shared by clip and border so that the fill and the outline follow the same
    // corners.
    val groupShape = RoundedCornerShape(16.dp)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(groupShape)
            .background(Color.White.copy(alpha = 0.06f))
            .border(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.10f),
                shape = groupShape
            )
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        // A blank label means no header row, so there would be nothing to click. For example,
        // isCollapsable = true with label = "  " gives false, and the content always renders.
        val canToggle = isCollapsable && !label.isNullOrBlank()
        // The interaction source is remembered so that it survives recomposition. With indication
        // = null, the header shows no press ripple.
        val interactionSource = remember { MutableInteractionSource() }
        if (!label.isNullOrBlank()) {
            val headerClickableModifier = if (canToggle) {
                Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    // Toggling from expanded to collapsed also notifies onCollapse
                    onClick = { onExpandedChange(!isExpanded)
                              if(isExpanded)
                              {
                                  // isExpanded here is the value captured when this composition
                                  // ran, so it is the state before the click.
                                  // onExpandedChange(false) runs first, then onCollapse.
                                  if(onCollapse != null)
                                   onCollapse()
                              }},
                )
            } else {
                // A header that cannot toggle gets no click handling.
                Modifier
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(headerClickableModifier)
                    .padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.titleMedium,
                    color = currentTheme.pillSectionText
                )
                // The weighted spacer pushes the arrow to the far end of the row.
                Spacer(modifier = Modifier.weight(1f))
                if(canToggle) {
                    // The arrow points down when open and sideways when closed. The sideways arrow
                    // flips in right-to-left layouts.
                    val icon = if (isExpanded) Icons.Outlined.KeyboardArrowDown
                    else Icons.AutoMirrored.Outlined.KeyboardArrowRight
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.width(24.dp),
                        tint = currentTheme.pillSectionText
                    )
                }
            }

            // This gap appears only when a header is drawn.
            Spacer(modifier = Modifier.height(10.dp))
        }
        // This is the same test as canToggle, so only a clickable header can hide the content.
        if (isCollapsable && !label.isNullOrBlank()) {
            // The content fades in and out over 200 ms each way. Once the exit animation finishes,
            // it leaves the composition.
            AnimatedVisibility(
                visible = isExpanded,
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(200))
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    content()
                }
            }
            if (!isExpanded) {
                Spacer(modifier = Modifier.height(0.dp))
            }
        } else {
            // Without toggling, isExpanded is ignored and the content sits directly in the card
            // column.
            content()
        }
    }

}
