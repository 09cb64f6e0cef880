package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * A page title.
 *
 * @param label The label to display
 * @param modifier The modifier of the title
 */
@Composable
fun EdictaPageTitle(label: String, modifier: Modifier = Modifier) = Text(
    modifier = modifier.padding(bottom = 40.dp),
    text = label,
    color = ThemeManager.getCurrentTheme().textPrimary,
    fontSize = 28.sp,
    fontWeight = FontWeight.Bold
)
