/*
 * Small Compose badges, each drawn as a circle or pill with centered content. Six icon badges
 * share one layout: a fixed 22dp circle holding a 12dp outlined icon. Two text badges size
 * themselves to their text instead. Every badge except BreachBadge takes its colors from
 * ThemeManager.getCurrentTheme() each time it composes: the badge background at 30% alpha and the
 * badge text color for the content.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Numbers
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Fixed red background with white text, so this badge looks the same under every theme. It has no
 * fixed size, so padding of 6dp by 2dp wraps the text. CircleShape on this wider-than-tall box
 * gives round pill ends. The count is printed as given, so 0 shows "0", -3 shows "-3", and 1234
 * makes a wider pill.
 */
@Composable
fun BreachBadge(count: Int) {
    Box(
        modifier = Modifier
            .background(Color(0xFFE53935), CircleShape)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = count.toString(),
            color = Color.White,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Icon badge layout: the 12dp icon centered in a 22dp circle leaves (22 - 12) / 2 = 5dp on each
 * side.
 */
@Composable
fun PhotoBadge() {
    val theme = ThemeManager.getCurrentTheme()
    Box(
        modifier = Modifier
            .size(22.dp)
            .background(theme.badgeBackground.copy(alpha = 0.3f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // contentDescription is the text accessibility services read for this icon-only badge.
        Icon(
            imageVector = Icons.Outlined.Photo,
            contentDescription = "Has photos",
            modifier = Modifier.size(12.dp),
            tint = theme.badgeText
        )
    }
}

/**
 * Same layout as PhotoBadge, with the storefront icon.
 */
@Composable
fun BazarBadge() {
    val theme = ThemeManager.getCurrentTheme()
    Box(
        modifier = Modifier
            .size(22.dp)
            .background(theme.badgeBackground.copy(alpha = 0.3f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Outlined.Storefront,
            contentDescription = "Published in bazar",
            modifier = Modifier.size(12.dp),
            tint = theme.badgeText
        )
    }
}

/**
 * Same layout as PhotoBadge, with the numbers icon.
 */
@Composable
fun CodeBadge() {
    val theme = ThemeManager.getCurrentTheme()
    Box(
        modifier = Modifier
            .size(22.dp)
            .background(theme.badgeBackground.copy(alpha = 0.3f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Outlined.Numbers,
            contentDescription = "Code required",
            modifier = Modifier.size(12.dp),
            tint = theme.badgeText
        )
    }
}

/**
 * Same layout as PhotoBadge, with the link icon.
 */
@Composable
fun HasRelationBadge() {
    val theme = ThemeManager.getCurrentTheme()
    Box(
        modifier = Modifier
            .size(22.dp)
            .background(theme.badgeBackground.copy(alpha = 0.3f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Outlined.Link,
            contentDescription = "Has relations",
            modifier = Modifier.size(12.dp),
            tint = theme.badgeText
        )
    }
}

/**
 * Same layout as PhotoBadge, with the lock icon.
 */
@Composable
fun RequiresConfirmationBadge() {
    val theme = ThemeManager.getCurrentTheme()
    Box(
        modifier = Modifier
            .size(22.dp)
            .background(theme.badgeBackground.copy(alpha = 0.3f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Outlined.Lock,
            contentDescription = "Requires confirmation",
            modifier = Modifier.size(12.dp),
            tint = theme.badgeText
        )
    }
}

/**
 * Same layout as PhotoBadge, with the block icon.
 */
@Composable
fun BlockedBadge() {
    val theme = ThemeManager.getCurrentTheme()
    Box(
        modifier = Modifier
            .size(22.dp)
            .background(theme.badgeBackground.copy(alpha = 0.3f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Outlined.Block,
            contentDescription = "Blocked user",
            modifier = Modifier.size(12.dp),
            tint = theme.badgeText
        )
    }
}

/**
 * Themed pill with 8dp of horizontal padding. The label is the number followed by "Oath" with no
 * plural form, so 3 shows "3 Oath".
 */
@Composable
fun OathBadge(oath: Int) {
    val theme = ThemeManager.getCurrentTheme()
    Box(
        modifier = Modifier
            .background(theme.badgeBackground.copy(alpha = 0.3f), CircleShape)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "$oath Oath", color = theme.badgeText, style = MaterialTheme.typography.bodySmall)
    }
}
