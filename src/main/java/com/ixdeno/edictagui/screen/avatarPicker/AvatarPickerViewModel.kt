/*
 * Keeps the avatar picker's state and turns user events into bus messages: the given photo URLs
 * are copied into the state once at creation, and each event launches a main-dispatcher coroutine
 * that posts to the event buses.
 */
package com.ixdeno.edictagui.screen.avatarPicker

import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AvatarPickerViewModel(
    val profileId: String?,
    private val photoUrls: List<String>
) {
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later events are still
     * sent.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _uiState = MutableStateFlow(AvatarPickerUiState())
    val uiState: StateFlow<AvatarPickerUiState> = _uiState

    init {
        _uiState.value = _uiState.value.copy(
            photoUrls = photoUrls,
            urlToAttachmentId = emptyMap()
        )
    }

    fun onEvent(event: AvatarPickerEvent) {
        when (event) {
            is AvatarPickerEvent.Cancel -> scope.launch {
                NavigationEventBus.send(NavigationEvent.CloseAvatarPickerScreen)
            }
            is AvatarPickerEvent.AvatarSelected -> scope.launch {
                // Both sends run in one coroutine, so the picked URL is posted before the screen
                // is asked to close.
                BusinessResultEventBus.send(BusinessResultEvent.AvatarPicked(event.photoUrl))
                NavigationEventBus.send(NavigationEvent.CloseAvatarPickerScreen)
            }
        }
    }
}
