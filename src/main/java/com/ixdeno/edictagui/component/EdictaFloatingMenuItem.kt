/*
 * Describes one floating menu entry with its label, icon and click action, enabled by default.
 */
package com.ixdeno.edictagui.component

import androidx.compose.ui.graphics.vector.ImageVector

data class EdictaFloatingMenuItem(
    val title: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
    val isDestructive: Boolean = false
)
