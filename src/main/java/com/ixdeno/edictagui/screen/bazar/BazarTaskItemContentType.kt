/*
 * Adapts a per-task content type function to index lookup by applying it to items[index].
 */
package com.ixdeno.edictagui.screen.bazar

import com.ixdeno.edictacore.domain.TaskTemplate

internal class BazarTaskItemContentType(
	private val contentType: (TaskTemplate) -> Any?,
	private val items: List<TaskTemplate>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType(items[index])
}
