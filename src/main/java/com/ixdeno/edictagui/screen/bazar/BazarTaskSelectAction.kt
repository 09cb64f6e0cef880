/*
 * A click action that, each time it is invoked, passes the captured task's id to onSelectTask.
 */
package com.ixdeno.edictagui.screen.bazar

import com.ixdeno.edictacore.domain.TaskTemplate
import java.util.UUID

internal class BazarTaskSelectAction(
	private val task: TaskTemplate,
	private val onSelectTask: (UUID) -> Unit,
) : () -> Unit {
	override fun invoke() {
		onSelectTask(task.id)
	}
}
