/*
 * Holds the state of a message compose screen in a StateFlow and rewrites it from MessageEvent
 * inputs, keeping canSave in step with the subject and recipient. A recipient id given to the
 * constructor fixes the recipient and starts an async profile lookup that fills in its name and
 * the initial subject and body. Otherwise the user types a handle, which Save checks against
 * ProfileRepository and the block list. A valid Save emits a SaveMessage business event and Cancel
 * emits a cancellation event, all from coroutines on the Main dispatcher.
 */
package com.ixdeno.edictagui.screen.message

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictagui.localization.T
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MessageViewModel(
    recipientId: UUID? = null,
    subject: String? = null,
    body: String? = null,
    isReport: Boolean = false
) {

    private val scope       = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Kept apart from the UI state so that canSave and Save can tell a fixed recipient from a
     * typed handle.
     */
    private val initialRecipientId = recipientId

    private val _uiState = MutableStateFlow(
        MessageUiState(
            recipientName      = "",
            recipientEditable  = recipientId == null,
            isReport           = isReport
        )
    )
    val uiState: StateFlow<MessageUiState> = _uiState

    init {
        if (recipientId != null) {
            scope.launch {
                // The lookup runs asynchronously, so the user may type before it finishes; ifEmpty
                // keeps such input and only then falls back to the constructor values. If the
                // profile is null, none of these values are applied and the name stays blank.
                val profile = ProfileRepository().get(recipientId)
                if (profile != null) {
                    _uiState.value = _uiState.value.copy(
                        recipientName = profile.displayName,
                        subject       = _uiState.value.subject.ifEmpty { subject ?: "" },
                        body          = _uiState.value.body.ifEmpty { body ?: "" },
                        canSave       = canSave(_uiState.value.subject.ifEmpty { subject ?: "" })
                    )
                }
            }
        }
    }

    /**
     * A fixed recipient skips the name check. For example, subject "  " gives false. With no
     * initial id, subject "Hi" and name "" also give false.
     */
    private fun canSave(subject: String, recipientName: String = _uiState.value.recipientName) =
        subject.isNotBlank() && (initialRecipientId != null || recipientName.isNotBlank())

    fun onEvent(event: MessageEvent) {
        when (event) {

            is MessageEvent.RecipientChanged -> {
                // Only lowercase ASCII letters, digits, dot and underscore
                val filtered = event.value.lowercase().filter {
                    // For example, "John.Doe-1!" is lowercased to "john.doe-1!" and filtered to
                    // "john.doe1".
                    it in 'a'..'z' || it in '0'..'9' || it == '.' || it == '_'
                }
                // The filtered name is passed explicitly because the default parameter would read
                // the old name still in the state.
                _uiState.value = _uiState.value.copy(
                    recipientName = filtered,
                    canSave       = canSave(_uiState.value.subject, filtered)
                )
            }

            is MessageEvent.SubjectChanged ->
                _uiState.value = _uiState.value.copy(subject = event.value,
                    canSave = canSave(event.value))

            is MessageEvent.BodyChanged ->
                _uiState.value = _uiState.value.copy(body = event.value)

            is MessageEvent.PhotosGridChanged ->
                _uiState.value = _uiState.value.copy(
                    pendingAddedPhotoUrls   = event.pendingAddedPhotoUrls,
                    pendingDeletedPhotoUrls = event.pendingDeletedPhotoUrls
                )

            is MessageEvent.Cancel ->
                scope.launch { BusinessEventBus.send(BusinessEvent.MessageSendCancelled) }

            is MessageEvent.Save -> {
                scope.launch {
                    // Snapshot taken when the coroutine runs, so later edits do not affect this
                    // send.
                    val state = _uiState.value

                    val resolvedRecipientId: UUID = if (initialRecipientId != null) {
                        // Recipient is fixed by the constructor
                        initialRecipientId
                    } else {
                        // For new message: validate recipient handle
                        val handle = state.recipientName.trim().lowercase()
                        val repo   = ProfileRepository()

                        // An unknown handle shows an info dialog and aborts, so no event is sent.
                        if (!repo.handleExists(handle)) {
                            showError(
                                severity   = EdictaSeverity.INFO,
                                title      = T { dialog_send_message },
                                message    = T { info_wrong_recipient },
                                confirmText = T { action_ok }
                            )
                            return@launch
                        }

                        // A missing profile or id aborts silently, with no dialog.
                        val recipient = repo.getByHandle(handle) ?: return@launch
                        val rid = recipient.id ?: return@launch

                        // Block check — prevent sending to a blocked/blocking user
                        if (AppStore.isBlockedEitherWay(rid)) {
                            showError(
                                severity   = EdictaSeverity.INFO,
                                title      = T { dialog_send_message },
                                message    = T { info_recipient_blocked },
                                confirmText = T { action_ok }
                            )
                            return@launch
                        }

                        rid
                    }

                    // Sent only once a recipient id has been resolved; photo lists are passed as
                    // they stand in the snapshot.
                    BusinessEventBus.send(
                        BusinessEvent.SaveMessage(
                            recipientId          = resolvedRecipientId,
                            subject              = state.subject,
                            body                 = state.body,
                            existingPhotoUrls    = state.existingPhotoUrls,
                            pendingAddedPhotoUrls   = state.pendingAddedPhotoUrls,
                            pendingDeletedPhotoUrls = state.pendingDeletedPhotoUrls)

                    )
                }
            }
        }
    }
}
