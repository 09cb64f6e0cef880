/*
 * Wraps a per-template key function as a key lookup by list index over a fixed template list.
 */
package com.ixdeno.edictagui.screen.punishments

import com.ixdeno.edictacore.domain.PunishmentTemplate

private class PunishmentTemplateKey(
    private val key: (PunishmentTemplate) -> Any,
    private val items: List<PunishmentTemplate>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
