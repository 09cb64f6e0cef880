/*
 * Shows a full-width row with a label and a switch, both colored from ThemeManager's current
 * theme; the switch is controlled, so it only moves when the caller passes the new value from
 * onValueChange back in as value.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Theme-aware toggle (switch) component.
 */
@Composable
fun EdictaToggle(
    label: String,
    value: Boolean,
    onValueChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val theme = ThemeManager.getCurrentTheme()

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the label all width the switch leaves, pushing the switch to the row's
        // end.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = theme.radioTextSelected,
            style = MaterialTheme.typography.bodyMedium
        )
        // Both thumb states use radioTint, so only the track shows the state: a 35% radioTint when
        // on and the background color when off.
        Switch(
            checked = value,
            onCheckedChange = onValueChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = theme.radioTint,
                checkedTrackColor = theme.radioTint.copy(alpha = 0.35f),
                uncheckedThumbColor = theme.radioTint,
                uncheckedTrackColor = theme.backgroundPrimary
            )
        )
    }
}
