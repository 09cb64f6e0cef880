/*
 * Lists the actions a password screen can raise: the edit events carry the new text, while
 * sending, verifying, saving and cancelling carry no data.
 */
package com.ixdeno.edictagui.screen.password

sealed interface PasswordEvent {
    data class EmailChanged(val value: String) : PasswordEvent
    object SendCode : PasswordEvent
    data class CodeChanged(val value: String) : PasswordEvent
    object VerifyCode : PasswordEvent
    data class PasswordChanged(val value: String) : PasswordEvent
    data class ConfirmPasswordChanged(val value: String) : PasswordEvent
    object Save : PasswordEvent
    object Cancel : PasswordEvent
}
