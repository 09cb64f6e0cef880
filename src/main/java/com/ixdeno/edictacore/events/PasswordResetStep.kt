/*
 * Names the two steps of a password reset, code entry first.
 */
package com.ixdeno.edictacore.events

enum class PasswordResetStep {
    ENTER_CODE, CHANGE_PASSWORD
}
