/*
 * Draws an optional title above a horizontal row of equal-width pill buttons, one per entry in
 * options. Whether a pill is selected comes from comparing the caller's value with that option's
 * value. A click only reports the option's value through onValueChange. Nothing is stored here, so
 * the highlight moves only after the caller passes the new value back in.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Component that allows to the user select a single element of a list (all rendered horizontally).
 * Each option can be selected by the user.
 */
@Composable
fun <V : Any> EdictaRadioOption(
    label: String?,
    options: List<Pair<String, V>>, // label to show, value to return
    value: V,
    onValueChange: (V) -> Unit,
    modifier: Modifier = Modifier
) {
    // Every colour below comes from this theme object, including the title, the pill fills, the
    // pill text and the borders.
    val theme = ThemeManager.getCurrentTheme()

    // Optional title
    if (!label.isNullOrBlank()) {
        // The title is a sibling of the row rather than part of it, and the caller's modifier is
        // not applied to it. Where both end up depends on the parent layout.
        Text(
            text = label,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp),
            color = theme.fieldTitle,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Start
        )
    }

    // If options is empty, the row is empty and only the title, if any, is shown.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection uses equals. For example, with options ("A",1) and ("B",2) and value 2, only B
        // is highlighted. If two options share a value, both are highlighted.
        options.forEach { (optLabel, optValue) ->
            val selected = value == optValue
            // With three options, the two 8dp gaps are removed first and the rest is split into
            // thirds. The zero minimum height lets the vertical padding set the pill's height.
            Button(
                onClick = { onValueChange(optValue) },
                modifier = Modifier
                    .weight(1f)            // each pill takes equal width
                    .defaultMinSize(minHeight = 0.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (selected) theme.pillBackgroundSelected else theme.pillBackgroundUnselected,
                    contentColor = if (selected) theme.pillTextSelected else theme.pillTextUnselected,
                    disabledContainerColor = theme.pillBackgroundUnselected
                ),
                elevation = null,
                border = BorderStroke(
                    width = 1.dp,
                    color = if (selected) theme.pillBackgroundSelected else theme.pillFrame.copy(alpha = 0.35f)
                ),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            ) {
                // The text fills the pill's width, so centre alignment centres the label inside
                // the pill.
                Text(
                    text = optLabel,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                )
            }
        }
    }
}
