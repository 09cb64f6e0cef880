/*
 * Adapts a per-task UUID key function to index lookup, giving each row its task's UUID as key.
 */
package com.ixdeno.edictagui.screen.bazar

import com.ixdeno.edictacore.domain.TaskTemplate
import java.util.UUID

internal class BazarTaskItemKey(
	private val key: (TaskTemplate) -> UUID,
	private val items: List<TaskTemplate>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
