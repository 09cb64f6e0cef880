/*
 * Draws a code string as a horizontal row of small boxes, one per character, each a rounded
 * surface with a thin outline and a bold monospace character. Colors and type come from
 * MaterialTheme's scheme and typography, not from the app's own theme data.
 */
package com.ixdeno.edictagui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Muestra cada carácter del código en su propia casilla
@Composable
fun EdictaCodeField(
    code: String,
    modifier: Modifier = Modifier,
    ) {
    // The caller's modifier goes only on this Row, and boxes line up from the start edge without
    // wrapping.
    Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
    ) {
        // Each Char gets its own box, so "AB12" gives four boxes and an empty code draws none.
        code.forEach { char ->
            Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
            ) {
                // The string template turns the single Char into a one-character String.
                Text(
                        text = "$char",
                        modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,

                        style = MaterialTheme.typography.bodySmall
                )
            }
            // This 4 dp gap follows every box, including the last one.
            Spacer(modifier = Modifier.padding(start = 4.dp))

        }
    }
}
