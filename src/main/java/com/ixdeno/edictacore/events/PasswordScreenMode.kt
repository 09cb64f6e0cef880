/*
 * Lists the three modes a password screen can be opened in.
 */
package com.ixdeno.edictacore.events

enum class PasswordScreenMode {
    CHANGE_PASSWORD, RESET_PASSWORD, VERIFY_EMAIL
}
