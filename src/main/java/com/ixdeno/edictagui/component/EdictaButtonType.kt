/*
 * Selects which theme color pair EdictaButton uses while the button is enabled.
 */
package com.ixdeno.edictagui.component

// Button styles
enum class EdictaButtonType {
    PRIMARY,
    SECONDARY,
    DESTRUCTIVE
}
