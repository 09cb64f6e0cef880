/*
 * Wraps a per-punishment content-type function as a lookup by index into a fixed punishment list.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.domain.Punishment

private class PunishmentContentType(
    private val contentType: (Punishment) -> Any?,
    private val items: List<Punishment>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
