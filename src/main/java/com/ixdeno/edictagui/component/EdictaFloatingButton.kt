/*
 * Provides floating buttons styled from ThemeManager's current theme, a padded row that sets them
 * above the bottom safe-drawing inset plus a fixed 92dp tab bar height, and a hamburger button
 * that opens a popup list of EdictaFloatingMenuItem entries. EdictaFloatingButtonRow renders the
 * caller's button composables first, then adds the hamburger menu when menu items are given. The
 * hamburger menu stores its button's window bounds from layout callbacks and shows the popup only
 * after those bounds exist. Choosing an item or dismissing the popup collapses the menu.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Has two looks. When notSelected is true, it draws a 56dp outlined circle with the icon tinted in
 * the base color and no elevation, and forceInvertedColors is ignored. Otherwise it draws a filled
 * FloatingActionButton with 6dp elevation. isDestructive chooses between the destructive and
 * primary theme color pairs.
 */
@Composable
fun EdictaFloatingButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    isDestructive: Boolean = false,
    forceInvertedColors: Boolean = false,
    notSelected: Boolean = false,
    modifier: Modifier = Modifier
) {
    val theme = ThemeManager.getCurrentTheme()
    val baseColor = if (isDestructive) theme.buttonDestructiveBackground else theme.buttonPrimaryBackground
    val textOnBase = if (isDestructive) theme.buttonDestructiveText else theme.buttonPrimaryText

    if (notSelected) {
        // clip comes before clickable so the touch ripple stays inside the circle rather than a
        // square.
        Box(
            modifier = modifier
                .size(56.dp)
                .clip(CircleShape)
                .border(1.dp, baseColor, CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                icon,
                contentDescription,
                tint = baseColor
            )
        }
    } else {
        // Inverting swaps the pair. With primary colors, the container takes the primary text
        // color and the icon takes the primary background. The hamburger menu uses this to show
        // that it is open.
        val containerColor = if (forceInvertedColors) textOnBase else baseColor
        val contentColor = if (forceInvertedColors) baseColor else textOnBase

        FloatingActionButton(
            onClick = onClick,
            modifier = modifier,
            shape = CircleShape,
            containerColor = containerColor,
            contentColor = contentColor,
            elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 6.dp)
        ) {
            Icon(icon, contentDescription)
        }
    }
}

/**
 * Same layout as EdictaFloatingButtonRow without the menu. An empty list emits nothing, not even
 * the padding.
 */
@Composable
fun EdictaFloatingButtonRowBasic(
    modifier: Modifier = Modifier,
    buttons: List<@Composable () -> Unit>
) {
    if (buttons.isEmpty()) return

    // Bottom padding is the safe-drawing inset plus the tab bar height. With a 24dp inset, the row
    // sits 116dp above the bottom edge of its container. The padding is added after the caller's
    // modifier, so it applies inside whatever size the caller sets.
    val safeBottom = WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding()
    val tabBarHeight = 92.dp

    val rowModifier = modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = safeBottom + tabBarHeight)

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        buttons.forEach { content -> content() }
    }
}

@Composable
fun EdictaFloatingHamburgerMenu(
    items: List<EdictaFloatingMenuItem>,
    modifier: Modifier = Modifier,
    isDestructive: Boolean = false,
    contentDescription: String? = "Menu"
) {
    if (items.isEmpty()) return

    // Toggled by the button and cleared by dismissal or by picking an item. It also drives the
    // inverted button colors.
    var expanded by remember { mutableStateOf(false) }

    // anchorBounds stays null and anchorSize stays zero until the button has been laid out at
    // least once.
    var anchorBounds by remember { mutableStateOf<IntRect?>(null) }
    var anchorSize by remember { mutableStateOf(IntSize.Zero) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

        EdictaFloatingButton(
            icon = Icons.Outlined.Menu,
            contentDescription = contentDescription,
            onClick = { expanded = !expanded },
            isDestructive = isDestructive,
            forceInvertedColors = expanded,
            notSelected = false,
            modifier = Modifier.onGloballyPositioned { coords ->
                anchorSize = coords.size

                // Window-space float bounds are truncated with toInt into pixel integers. The
                // callback runs on every placement, so the stored bounds follow the button when it
                // moves.
                val rect = coords.boundsInWindow()
                anchorBounds = IntRect(
                    left = rect.left.toInt(),
                    top = rect.top.toInt(),
                    right = rect.right.toInt(),
                    bottom = rect.bottom.toInt()
                )
            }
        )

        // This guard is what makes the !! below hold. An expanded menu shows no popup until a
        // measurement has arrived.
        val canShowPopup = expanded && anchorSize != IntSize.Zero && anchorBounds != null

        val theme = ThemeManager.getCurrentTheme()
        val shape = RoundedCornerShape(12.dp)
        // The popup always uses the primary colors, even when the button is destructive.
        val bg = theme.buttonPrimaryBackground
        val txt = theme.buttonPrimaryText

        if (canShowPopup) {
            val density = LocalDensity.current
            // Positions are in pixels, so the 12dp gap is converted with the current density.
            val gapPx = with(density) { 12.dp.roundToPx() }

            val anchor = anchorBounds!!

            // Places the popup above the button, right-aligned to it, clamped to the window.
            val positionProvider = object : PopupPositionProvider {
                // The position comes from the captured window bounds of the button, not from the
                // anchorBounds parameter that Popup passes in.
                override fun calculatePosition(
                    anchorBounds: IntRect,
                    windowSize: IntSize,
                    layoutDirection: LayoutDirection,
                    popupContentSize: IntSize
                ): IntOffset {
                    // Aligns the popup's right edge with the button's right edge, then clamps it
                    // to the window. With anchor.right 1000, popup width 400 and window width
                    // 1080, x is 600. If the popup is wider than the window, the upper bound falls
                    // to 0 and x becomes 0.
                    val x = (anchor.right - popupContentSize.width)
                        .coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))

                    // Places the popup's bottom one gap above the button's top. With top 1800,
                    // height 500 and gap 36, yTop is 1264.
                    val yTop = anchor.top - popupContentSize.height - gapPx

                    // If there is not enough room above, yTop is negative and is clamped to 0, so
                    // the popup may overlap the button.
                    val y = yTop.coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))

                    return IntOffset(x, y)
                }
            }

            // A focusable popup takes key input such as back presses. Every dismissal sets
            // expanded to false, which removes the popup on the next composition.
            Popup(
                popupPositionProvider = positionProvider,
                onDismissRequest = { expanded = false },
                properties = PopupProperties(focusable = true)
            ) {
                Box(
                    modifier = Modifier
                        .shadow(elevation = 10.dp, shape = shape)
                        .clip(shape)
                        .background(bg)
                        .border(1.dp, theme.cardBorder, shape)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // IntrinsicSize.Max makes the column as wide as its widest row. Each
                    // fillMaxWidth row then gets that same width, so the tap areas line up.
                    Column(
                        modifier = Modifier.width(IntrinsicSize.Max),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        items.forEach { item ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable(enabled = item.enabled) {
                                        expanded = false
                                        item.onClick()
                                    }
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The weighted, end-aligned title fills the space up to the spacer
                                // and icon, so titles sit right-aligned against their icons.
                                // Disabled items draw both the title and the icon at 55% alpha.
                                Text(
                                    text = item.title,
                                    modifier = Modifier.weight(1f),
                                    color = if (item.enabled) txt else txt.copy(alpha = 0.55f),
                                    textAlign = TextAlign.End
                                )
                                Spacer(Modifier.width(16.dp))

                                Icon(
                                    imageVector = item.icon,
                                    contentDescription = null,
                                    tint = if (item.enabled) txt else txt.copy(alpha = 0.55f)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws nothing only when both lists are empty. A menu with no buttons still gets the padded row.
 */
@Composable
fun EdictaFloatingButtonRow(
    modifier: Modifier = Modifier,
    buttons: List<@Composable () -> Unit>,
    menuItems: List<EdictaFloatingMenuItem> = emptyList()
) {
    if (buttons.isEmpty() && menuItems.isEmpty()) return

    val safeBottom = WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding()
    val tabBarHeight = 92.dp

    val rowModifier = modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = safeBottom + tabBarHeight)

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        buttons.forEach { content -> content() }
        // The menu always comes last and uses its default non-destructive colors and "Menu"
        // description.
        if (menuItems.isNotEmpty()) EdictaFloatingHamburgerMenu(menuItems)
    }
}
