/*
 * Turns a per-template UUID key function into an index-based key lookup, so each row's key is its
 * template's UUID.
 */
package com.ixdeno.edictagui.screen.bazar

import com.ixdeno.edictacore.domain.PunishmentTemplate
import java.util.UUID

internal class BazarPunishmentItemKey(
	private val key: (PunishmentTemplate) -> UUID,
	private val items: List<PunishmentTemplate>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
