/*
 * Shows seven tappable day chips in a row, each using the theme's primary colours when its number
 * is in weekdays and secondary colours otherwise. The component keeps no state of its own: a tap
 * builds a new list and passes it to onWeekdaysChange, so the caller must store that list and pass
 * it back before the chip changes.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun EdictaWeekdaySelector(
    weekdays: List<Int>,
    onWeekdaysChange: (List<Int>) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read on each composition; every chip colour below comes from it.
    val currentTheme = ThemeManager.getCurrentTheme()
    
    // Mapping to custom letters
    val weekdayOptions = listOf(
        "M" to 1,  // Montag
        "D" to 2,  // Dienstag
        "M" to 3,  // Mittwoch
        "D" to 4,  // Donnerstag
        "F" to 5,  // Freitag
        "S" to 6,  // Samstag
        "S" to 0   // Sonntag
    )
    
    // Row of equally weighted day chips
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Labels repeat, so dayValue, not label, identifies a chip; Sunday has value 0 but is
        // shown last.
        weekdayOptions.forEach { (label, dayValue) ->
            val isSelected = weekdays.contains(dayValue)
            // The outer box takes an equal share of the row width and centres the fixed 36 dp chip
            // inside it.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(10.dp)) // Square with slightly rounded corners
                        .background(
                            if (isSelected) currentTheme.buttonPrimaryBackground 
                            else currentTheme.buttonSecondaryBackground
                        )
                        .clickable {
                            // A copy is made so the caller's list is never changed in place.
                            val nextList = weekdays.toMutableList()
                            if (isSelected) {
                                // remove drops only the first occurrence, so a list holding 2
                                // twice would still contain 2 after one tap.
                                nextList.remove(dayValue)
                            } else {
                                // The day is appended rather than sorted in, e.g. [3] followed by
                                // a tap on the first chip gives [3, 1].
                                nextList.add(dayValue)
                            }
                            onWeekdaysChange(nextList)
                        },
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) {
                    // Text colour follows the same selection state as the chip background.
                    Text(
                        text = label,
                        color = if (isSelected) currentTheme.buttonPrimaryText else currentTheme.buttonSecondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
