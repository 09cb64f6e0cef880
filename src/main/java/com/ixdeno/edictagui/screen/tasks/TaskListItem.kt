/*
 * Renders one task of a lazy list as a card. It looks up the task at the given index and
 * highlights it when its id matches selectedTaskId. It picks which image URLs to show from the
 * task's status, and clicking reports the task's id through onSelectTask.
 */
package com.ixdeno.edictagui.screen.tasks

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskLike
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictagui.dataComponents.EdictaTaskCard
import java.util.UUID

@Composable
fun LazyItemScope.TaskListItem(
    index: Int,
    items: List<Task>,
    selectedTaskId: UUID?,
    onSelectTask: (UUID) -> Unit,
) {
    // index must lie within items, or items[index] throws.
    val itemValue = items[index]
    val rootMod = Modifier.padding(bottom = 8.dp)
    // A null selectedTaskId matches no task, so no card is highlighted.
    val isSelected = selectedTaskId == itemValue.id
    EdictaTaskCard(
        item = itemValue as TaskLike,
        modifier = rootMod,
        isSelected = isSelected,
        true,
        // Tasks under review or finished show their proof, if there is any
        photoUrls = if (itemValue.status == TaskStatus.REVIEW || 
            itemValue.status == TaskStatus.APPROVED ||
            itemValue.status == TaskStatus.CLOSED ||
            itemValue.status == TaskStatus.REJECTED) 
        {
            // For example, a REVIEW task with empty proofUrls falls back to its attachmentUrls.
            if (itemValue.proofUrls.isNotEmpty()) {
                itemValue.proofUrls
            } else {
                itemValue.attachmentUrls
            }
        } else {
            // Tasks in any other status always show their attachments.
            itemValue.attachmentUrls
        },
        onClick = {
            onSelectTask(itemValue.id)
        }
    )
}
