/*
 * Draws one full-width, clickable menu row holding an icon, a 12dp gap and a bold title, coloured
 * from the current theme, with a fixed colour replacing it for both icon and text when the entry
 * is destructive.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * The caller's modifier is applied before the row's own fill, background, click and padding, and
 * onClick comes last so it can be passed as a trailing lambda.
 */
@Composable
fun EdictaSideMenuButton(
    title: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    isDestructive: Boolean = false,
    onClick: () -> Unit
) {
    val theme = ThemeManager.getCurrentTheme()
    // Card colour at 18% alpha lets the surface beneath show through the row.
    val backgroundColor = theme.cardBackground.copy(alpha = 0.18f)
    val textColor = if (isDestructive) Color(0xFFCC3A3A) else theme.textTitle
    val iconColor = if (isDestructive) Color(0xFFCC3A3A) else theme.textTitle

    // Because clickable is applied before padding, the padded area is part of the click target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = iconColor
        )

        Spacer(modifier = Modifier.width(12.dp))

        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = textColor,
            fontWeight = FontWeight.SemiBold
        )

        // The weighted spacer takes whatever width remains after the title.
        Spacer(modifier = Modifier.weight(1f))
    }
}
