/*
 * Draws one task template card in a lazy list, looked up by index. The card is marked selected
 * when its id matches the given selection, and it shows the task's attachment photos. A click
 * passes the task back to the caller.
 */
package com.ixdeno.edictagui.screen.bazar

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictagui.dataComponents.EdictaTaskCard
import java.util.UUID

/**
 * Lazy-list item lambda for a single [TaskTemplate] card.
 */
internal class TasksContentItem(
    private val items: List<TaskTemplate>,
    private val selectedTaskId: UUID?,
    private val onSelectTask: (TaskTemplate) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws, so the list's item count must match items.size.
        val task = items[index]
        // The click lambda is remembered per callback and task, so recomposition reuses the same
        // instance.
        EdictaTaskCard(
            item = task,
            modifier = Modifier.padding(bottom = 8.dp),
            isSelected = selectedTaskId == task.id,
            showPhotos = true,
            false,
            photoUrls = task.attachmentUrls,
            onClick = remember(onSelectTask, task) { { onSelectTask(task) } },
        )
    }
}
