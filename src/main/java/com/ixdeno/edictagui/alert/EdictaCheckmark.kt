/*
 * Draws a dimmed full-screen overlay with a centred check icon and an optional translated label.
 * It shows only while the presenter's active flag is true. It reads the presenter's active and
 * label Compose state, so a show call on the presenter makes it appear. Its own timed effect then
 * calls hide, which removes it again.
 */
package com.ixdeno.edictagui.alert

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.localization.Translator
import com.ixdeno.edictagui.theme.ThemeManager
import com.ixdeno.edictagui.theme.getEdictaTypography
import kotlinx.coroutines.delay

/** Success checkmark overlay. Auto-dismisses after [durationMs] (default 1s). */
@Composable
fun EdictaSuccessHost(presenter: EdictaComposeSuccessPresenter, durationMs: Long = 1_000L) {
    val active by presenter.active
    // Returning here while inactive takes the LaunchedEffect out of the composition, so a pending
    // timer is cancelled when hide runs early.
    if (!active) return
    val theme = ThemeManager.getCurrentTheme()
    val labelText by presenter.label

    // Keyed on active and label, so a new label shown while visible restarts the timer. For
    // example, a second label at 800 ms stays a full durationMs; repeating the same label does not
    // restart it.
    LaunchedEffect(active, labelText) {
        delay(durationMs)
        presenter.hide()
    }

    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .wrapContentWidth()
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(20.dp))
                .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(20.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = Icons.Outlined.Check,
                contentDescription = "Success",
                modifier = Modifier.size(56.dp),
                tint = theme.radioTint,
            )
            // A null or blank label shows the icon alone; any other label is passed through
            // Translator.tr before display.
            labelText?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = Translator.tr(it),
                    modifier = Modifier.fillMaxWidth(),
                    color = theme.textPrimary,
                    textAlign = TextAlign.Center,
                    style = getEdictaTypography().bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
    }
}
