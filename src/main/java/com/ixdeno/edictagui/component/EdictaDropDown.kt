@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.ixdeno.edictagui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Reusable DropDown Component
 *
 * A theme-aware dropdown selector that supports two layout modes:
 * 1. **Stacked Mode** (`labelAbove = true`): Label appears at the top, dropdown below it
 * 2. **Inline Mode** (`labelAbove = false`): Label and dropdown on the same line
 *
 * Key Features:
 * - **Theme Integration**: Automatically adapts to the current app theme via ThemeManager
 * - **Pill-shaped Design**: Rounded anchor button with consistent styling
 * - **Width Handling**: Menu width can differ from anchor width
 * - **Conditional Expansion**: Dropdown only expands when multiple options are available
 *
 * Menu Positioning Logic:
 * - Tracks the anchor button's width in `anchorWidth` state variable
 * - Calculates `offsetX = (anchorWidth - menuWidth) / 2` to center the menu below the button
 * - For single-option dropdowns, the menu never expands
 *
 * Layout Behavior:
 * - `labelAbove = true`: Column layout with label above dropdown
 * - `labelAbove = false`: Row layout with label and dropdown side-by-side
 *
 * @param label Optional label text (shown above or beside based on labelAbove)
 * @param options List of key-value pairs for dropdown items (key = stored value, value = display text)
 * @param selectedKey Currently selected option's key
 * @param onSelectedKeyChange Callback invoked when user selects a new option
 * @param expanded Whether the dropdown menu is currently expanded
 * @param onExpandedChange Callback invoked when dropdown expansion state changes
 * @param menuWidth Width of the expanded dropdown menu (default: 240dp)
 * @param labelAbove If true, label appears above dropdown; if false, label appears to the left (default: true)
 * @param allowEmptySelection If true, empty string is valid selection and displayed as empty text instead of first option/label (default: false)
 */
@Composable
fun EdictaDropDown(
    label: String? = null,
    options: List<Pair<String, String>>,
    selectedKey: String?,
    onSelectedKeyChange: (String) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    menuWidth: Dp = 240.dp,
    labelAbove: Boolean = true, // si falso, label y combobox en la misma línea
    allowEmptySelection: Boolean = false, // si true, mostrar cadena vacía cuando no hay selección
) {
    // Convert string pairs to internal Option data class
    val items = remember(options) { options.map { Option(it.first, it.second) } }

    // Read on every recomposition, so a theme switch recolours the anchor, label and menu
    // together.
    val currentTheme = ThemeManager.getCurrentTheme()
    // The 12dp corners apply to the opened menu only. The anchor uses the 50% pill shape.
    val rounded = RoundedCornerShape(12.dp)

    // STYLE: Pill-shaped (fully rounded) button
    val buttonContainerShape = RoundedCornerShape(50)

    // Accent color for dropdown background
    val buttonContainerBg = currentTheme.buttonPrimaryBackground

    // Text/icon color on the accent background
    val activeText = currentTheme.buttonPrimaryText

    // Track anchor button's actual width for proper menu centering
    val anchorWidthPx = remember { mutableStateOf(0) }

    // Needed to turn the pixel width from onSizeChanged into Dp before it is mixed with menuWidth.
    val density = LocalDensity.current

    // Calculate horizontal offset to center menu under the button
    val computedOffsetX = with(density) {
        // anchorWidthPx is 0 until the first onSizeChanged, so the first frame offsets by
        // -menuWidth/2. After layout, an anchor of 320dp with a 240dp menu gives (320 - 240) / 2 =
        // 40dp. An anchor narrower than the menu gives a negative value, which shifts the menu
        // left.
        val anchorDp = anchorWidthPx.value.toDp()
        (anchorDp - menuWidth) / 2f // center menu under the button
    }

    // Find the currently selected option
    val selected = items.firstOrNull { it.key == selectedKey }

    // Button text shows either:
    // 1. Empty string if allowEmptySelection = true and no selection
    // 2. Selected option's text if found
    // 3. First option's text as fallback if allowEmptySelection = false
    // 4. Label as last resort fallback
    val selectedText = selected?.text ?: if (allowEmptySelection) "" else (items.firstOrNull()?.text ?: label ?: "")

    // Both layouts show the same selectedText. If no key matches and allowEmptySelection is false,
    // the first option's text is shown but onSelectedKeyChange is not called, so the caller's
    // selectedKey stays unmatched. With duplicate keys, the first match wins.
    if (labelAbove) {
        // STACKED MODE: Label appears above the dropdown button
        Column(
            modifier = Modifier.padding(bottom = 16.dp) // Spacing before next element
        ) {
            // Only null is filtered here, unlike the inline branch's isNullOrBlank. A blank label
            // still renders and keeps its 16dp bottom padding.
            if (label != null) {
                Text(
                    text = label,
                    modifier = Modifier.padding(bottom = 16.dp),
                    color = currentTheme.fieldTitle,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Receives the caller's expanded unchanged. Only the DropdownMenu below is clamped for
            // short lists.
            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = onExpandedChange
            ) {
                // Dropdown anchor button (fills available width)
                Box(
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth()
                        .height(48.dp)
                        .onSizeChanged { anchorWidthPx.value = it.width } // Track width for centering
                        .clip(buttonContainerShape)
                        .background(buttonContainerBg),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // This gates only the Row's own click. With one option the text is shown but
                    // nothing toggles from here.
                    val canExpand = items.size > 1 // Only expand if multiple options exist
                    Row(
                        modifier = Modifier
                            .clickable(enabled = canExpand) { onExpandedChange(!expanded) }
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Selected option text (takes available space)
                        Text(
                            text = selectedText,
                            modifier = Modifier.weight(1f),
                            color = activeText,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )

                        // Dropdown trailing arrow icon (only shown if multiple options)
                        if (items.size > 1) {
                            // TrailingIcon takes its tint from LocalContentColor, so providing
                            // activeText keeps the arrow the same colour as the button text on the
                            // accent background.
                            CompositionLocalProvider(LocalContentColor provides activeText) {
                                ExposedDropdownMenuDefaults.TrailingIcon(
                                    expanded = expanded,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }
                    }
                }

                // Conditionally collapse menu if only one option exists
                val effectiveExpanded = if (items.size <= 1) false else expanded

                // Fed effectiveExpanded rather than expanded, so the menu stays closed with zero
                // or one option even if the caller passes true. ExposedDropdownMenuBox above still
                // receives the raw value.
                DropdownMenu(
                    expanded = effectiveExpanded,
                    onDismissRequest = { onExpandedChange(false) },
                    modifier = Modifier.width(menuWidth),
                    offset = DpOffset(computedOffsetX, 0.dp), // Center menu horizontally
                    shape = rounded,
                    containerColor = currentTheme.buttonPrimaryBackground,
                    tonalElevation = 0.dp, // No tonal elevation
                    shadowElevation = 10.dp
                ) {
                    // Selection is not kept locally. The key is reported, then the menu asks to
                    // close, and the caller must feed the new key back through selectedKey for the
                    // button text to change.
                    items.forEach { opt ->
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = opt.text,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = currentTheme.buttonPrimaryText,
                                    textAlign = TextAlign.Start
                                )
                            },
                            onClick = {
                                onSelectedKeyChange(opt.key)
                                onExpandedChange(false)
                            }
                        )
                    }
                }
            }
        }
    } else {
        // INLINE MODE: Label and dropdown appear on the same horizontal line
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), // Space between label and dropdown
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Optional label (left side)
            if (!label.isNullOrBlank()) {
                // The weighted Spacer after the label takes the leftover width, pushing the
                // fixed-width dropdown to the right edge. Without a label there is no spacer and
                // the anchor fills the row.
                Text(
                    text = label,
                    color = currentTheme.fieldTitle,
                    style = MaterialTheme.typography.bodyMedium
                )
                // Push dropdown to the right when label is present
                Spacer(Modifier.weight(1f))
            }

            // Dropdown button (right side or fills width if no label)
            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = onExpandedChange
            ) {
                // With a label the anchor is exactly menuWidth wide, so the menu already lines up
                // with it and the zero offset below needs no centering. Without a label the anchor
                // fills the row and the menu opens at its start edge.
                Box(
                    modifier = (if (!label.isNullOrBlank()) {
                        // With label: dropdown has fixed width
                        Modifier
                            .menuAnchor()
                            .width(menuWidth)
                    } else {
                        // Without label: dropdown fills available space
                        Modifier
                            .menuAnchor()
                            .fillMaxWidth()
                    }).height(48.dp)
                        .onSizeChanged { anchorWidthPx.value = it.width }
                        .clip(buttonContainerShape)
                        .background(buttonContainerBg),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Same gate as the stacked branch: only lists with more than one option toggle
                    // on click.
                    val canExpand = items.size > 1
                    Row(
                        modifier = Modifier
                            .clickable(enabled = canExpand) { onExpandedChange(!expanded) }
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Selected option text
                        Text(
                            text = selectedText,
                            modifier = Modifier.weight(1f),
                            color = activeText,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )

                        // Dropdown trailing arrow icon (only shown if multiple options)
                        if (items.size > 1) {
                            CompositionLocalProvider(LocalContentColor provides activeText) {
                                ExposedDropdownMenuDefaults.TrailingIcon(
                                    expanded = expanded,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }
                    }
                }

                // Forces the menu closed for zero or one option whatever expanded holds.
                val effectiveExpanded = if (items.size <= 1) false else expanded

                // Same single-option gate as the stacked branch. The zero offset relies on the
                // anchor sizing above, not on computedOffsetX.
                DropdownMenu(
                    expanded = effectiveExpanded,
                    onDismissRequest = { onExpandedChange(false) },
                    modifier = Modifier.width(menuWidth),
                    offset = DpOffset(0.dp, 0.dp), // No offset in inline mode
                    shape = rounded,
                    containerColor = currentTheme.buttonPrimaryBackground,
                    tonalElevation = 0.dp,
                    shadowElevation = 10.dp
                ) {
                    // Each item reports its own key, so display text can repeat without affecting
                    // which key is sent.
                    items.forEach { opt ->
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = opt.text,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = currentTheme.buttonPrimaryText,
                                    textAlign = TextAlign.Start
                                )
                            },
                            onClick = {
                                onSelectedKeyChange(opt.key)
                                onExpandedChange(false)
                            }
                        )
                    }
                }
            }
        }
    }
}
