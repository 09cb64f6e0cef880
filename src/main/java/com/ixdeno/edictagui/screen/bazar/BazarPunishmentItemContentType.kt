/*
 * Turns a per-template content type function into the index-based form a lazy list takes by
 * calling it on items[index].
 */
package com.ixdeno.edictagui.screen.bazar

import com.ixdeno.edictacore.domain.PunishmentTemplate

internal class BazarPunishmentItemContentType(
	private val contentType: (PunishmentTemplate) -> Any?,
	private val items: List<PunishmentTemplate>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType(items[index])
}
