/*
 * Holds an immutable snapshot of the password screen: the mode and reset step, the entered texts,
 * a reset token, and flags for whether sending, verifying and saving are enabled.
 */
package com.ixdeno.edictagui.screen.password

import com.ixdeno.edictacore.events.PasswordResetStep
import com.ixdeno.edictacore.events.PasswordScreenMode

data class PasswordUiState(
    val mode: PasswordScreenMode = PasswordScreenMode.CHANGE_PASSWORD,
    val resetStep: PasswordResetStep = PasswordResetStep.ENTER_CODE,
    val email: String = "",
    val verificationCode: String = "",
    val password: String = "",
    val passwordConfirm: String = "",
    val resetToken: String? = "",
    val canSend: Boolean = false,
    val canVerify: Boolean = false,
    val canSave: Boolean = false
)
