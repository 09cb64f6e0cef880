/*
 * Exposes the invitation screen as a Voyager destination, creating one InvitationViewModel per
 * recipient id and handing it to InvitationScreen.
 */
package com.ixdeno.edictagui.screen.invitation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import java.util.UUID

data class InvitationScreenNav(
    val recipientId: UUID,
): Screen {
    @Composable
    override fun Content() {
        InvitationScreen(remember(recipientId) { InvitationViewModel(recipientId) })
    }

}
