/*
 * Wraps a per-punishment key function as a key lookup by list index over fixed punishments.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.domain.Punishment

private class PunishmentKey(
    private val key: (Punishment) -> Any,
    private val items: List<Punishment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
