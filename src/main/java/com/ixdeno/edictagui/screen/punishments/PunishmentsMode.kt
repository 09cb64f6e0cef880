/*
 * Distinguishes the two item kinds handled here: punishments and templates.
 */
package com.ixdeno.edictagui.screen.punishments

enum class PunishmentsMode {
    PUNISHMENT,
    TEMPLATE
}
