/*
 * Holds two fixed composable lambdas, each showing one localized info message through EdictaText,
 * so callers reuse the same instances.
 */
package com.ixdeno.edictagui.screen.password

import androidx.compose.runtime.Composable

import com.ixdeno.edictagui.component.EdictaText
import com.ixdeno.edictagui.localization.T

object ComposableSingletonsPasswordScreen {

    val infoNotVerified = @Composable {
        EdictaText(T { info_not_verified })
    }

    val infoResetPassword = @Composable {
        EdictaText(T { info_reset_password })
    }

}
