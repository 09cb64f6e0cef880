/*
 * Renders a collapsible section whose open state belongs to the caller. The header keeps no state
 * of its own; it only reports the requested new value through onExpandedChange, so nothing changes
 * until the caller passes the updated isExpanded back in. EdictaCollapsableSection stacks the
 * header above content that fades in and out over 200 ms. EdictaCollapsableSectionHeader turns a
 * tap into that toggle request, plus an optional onCollapse callback when the tap closes the
 * section.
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
import androidx.compose.foundation.layout.Box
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
fun EdictaCollapsableSection(
    title: String,
    isExpanded: Boolean,
    onExpandedChange: (expanded: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onCollapse: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()){
        EdictaCollapsableSectionHeader(
            title = title,
            isExpanded = isExpanded,
            onExpandedChange = onExpandedChange,
            onCollapse = onCollapse
        )

        // AnimatedVisibility keeps the content composed while it fades out, so the content leaves
        // the layout only after the 200 ms exit ends.
        AnimatedVisibility(
            visible = isExpanded,
            enter = fadeIn(animationSpec = tween(200)),
            exit = fadeOut(animationSpec = tween(200))
        ){
            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(top=10.dp)
            ) {
                content()
            }
        }

        // A collapsed section gets 10dp here in place of the content's 10dp top padding, so the
        // gap below the header is 10dp plus the 8dp that follows, 18dp in total.
        if(!isExpanded) Spacer(Modifier.height(10.dp))

        Spacer(Modifier.height(8.dp))
    }

}

@Composable
fun EdictaCollapsableSectionHeader(
    title: String,
    isExpanded: Boolean,
    onExpandedChange: (expanded: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onCollapse: (() -> Unit)? = null
) {
    val currentTheme = ThemeManager.getCurrentTheme()
    val sectionShape = RoundedCornerShape(16.dp)

    // This remembered interaction source, used with indication = null below, makes the header
    // clickable with no ripple or press highlight.
    val interactionSource = remember { MutableInteractionSource() }
    // The lambda is keyed on isExpanded and both callbacks, so it is rebuilt whenever they change;
    // without these keys it would keep the first isExpanded and request the same value on every
    // tap.
    val handleExpandedChange = remember(isExpanded, onExpandedChange, onCollapse) {
        { onExpandedChange(!isExpanded)

            // This holds only when the section was open at this composition, so onCollapse runs
            // just on taps that collapse it, and it runs after onExpandedChange.
            if(isExpanded && isExpanded && onCollapse != null) {
                onCollapse()
            }
        }
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(sectionShape)
            .background(Color.White.copy(alpha = 0.06f))
            .border(1.dp, Color.White.copy(alpha = 0.1f), sectionShape)
            .clickable(interactionSource = interactionSource, indication = null) {
                handleExpandedChange()
            }
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = currentTheme.pillSectionText,
            style= MaterialTheme.typography.titleMedium
        )

        // The weighted spacer takes the leftover width, pushing the arrow to the right edge
        // whatever the title's length.
        Spacer(Modifier.weight(1f))


        // The arrow points down when open and right when closed, and the auto-mirrored variant
        // flips in right-to-left layouts.
        Icon(
            imageVector = if (isExpanded) Icons.Outlined.KeyboardArrowDown else Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.width(24.dp),
            tint = currentTheme.pillSectionText
        )

    }

}
