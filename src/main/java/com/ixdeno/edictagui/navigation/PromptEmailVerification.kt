/*
 * Pushes the password screen in email-verification mode when the flag is set; otherwise does
 * nothing.
 */
package com.ixdeno.edictagui.navigation

import cafe.adriel.voyager.navigator.Navigator

import com.ixdeno.edictacore.events.PasswordScreenMode
import com.ixdeno.edictagui.screen.password.PasswordScreenNav

suspend fun promptEmailVerification(
    showEmailVerificationPrompt: Boolean,
    onEmailVerificationPromptShown: () -> Unit,
    navigator: Navigator
) {
    if (showEmailVerificationPrompt) {
        // The callback runs before the screen is pushed.
        onEmailVerificationPromptShown()
        navigator.push(
            PasswordScreenNav(
                PasswordScreenMode.VERIFY_EMAIL
            )
        )
    }
}
