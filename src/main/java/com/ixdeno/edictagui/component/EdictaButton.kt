/*
 * Renders a full-width, pill-shaped Material 3 button whose colors come from ThemeManager's
 * current theme. The colors are chosen by the enabled flag first and by EdictaButtonType second.
 * While loading is true, the button is disabled and a small spinner replaces its content.
 * Otherwise it shows an optional icon and an optional label in a centered row. The caller's
 * modifier gets a fixed height, full width, a scale layer and bottom padding added before it
 * reaches Button.
 */
package com.ixdeno.edictagui.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun EdictaButton(
    type: EdictaButtonType = EdictaButtonType.PRIMARY,
    label: String? = null,
    icon: Painter? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val theme = ThemeManager.getCurrentTheme()

    // A disabled button takes the disabled colors whatever its type, and DESTRUCTIVE reaches the
    // else branch.
    val bgColor = when {
        !enabled -> theme.buttonDisabledBackground
        type == EdictaButtonType.PRIMARY -> theme.buttonPrimaryBackground
        type == EdictaButtonType.SECONDARY -> theme.buttonSecondaryBackground
        else -> theme.buttonDestructiveBackground
    }

    val textColor = when {
        !enabled -> theme.buttonDisabledText
        type == EdictaButtonType.PRIMARY -> theme.buttonPrimaryText
        type == EdictaButtonType.SECONDARY -> theme.buttonSecondaryText
        else -> theme.buttonDestructiveText
    }

    val scale = animateFloatAsState(1.0f)
    // Clicks are blocked while loading
    val isInteractionEnabled = enabled && !loading

    // Button is disabled while loading, so an enabled button that is loading draws the disabled
    // container color, but the spinner still uses textColor. For example, a SECONDARY button with
    // loading true shows the disabled background with a spinner in buttonSecondaryText.
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = bgColor,
        contentColor = textColor,
        disabledContainerColor = theme.buttonDisabledBackground,
        disabledContentColor = theme.buttonDisabledText
    )

    // The padding follows the fixed height in the chain, so its 16dp is taken out of the 60dp
    // rather than added to it. The 50 passed to RoundedCornerShape is a percentage, which rounds
    // the ends fully.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(60.dp)
            .fillMaxWidth()
            .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
            }
            .padding(bottom = 16.dp),
        enabled = isInteractionEnabled,
        shape = RoundedCornerShape(50),
        colors = buttonColors
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = textColor,
                strokeWidth = 2.5.dp
            )
        } else {
            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                icon?.let {
                    Icon(
                        painter = it,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    // The 8dp gap appears only when both an icon and a label are present, and with
                    // neither the row is empty.
                    if (label != null) Spacer(Modifier.width(8.dp))
                }
                label?.let {
                    Text(
                        text = it,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}
