/*
 * Backs the invitation form by loading the recipient's display name into a state flow, applying
 * subject and body edits to that state, and turning cancel and save actions into business events.
 * Its coroutines run on a main-dispatcher scope that each instance creates for itself.
 */
package com.ixdeno.edictagui.screen.invitation

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class InvitationViewModel(
    private val recipientId: UUID,
) {
    /**
     * SupervisorJob keeps one failing launch, such as a failed profile lookup, from cancelling the
     * scope's other coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Starts with an empty recipient name, which stays empty if no profile is found for the id.
     */
    private val _uiState = MutableStateFlow(InvitationUiState(""))
    val uiState: StateFlow<InvitationUiState> = _uiState

    init {
        scope.launch {
            val profile = ProfileRepository().get(recipientId)
            if (profile != null) {
                _uiState.value = _uiState.value.copy(recipientName = profile.displayName)
            }
        }
    }

    fun onEvent(event: InvitationEvent) {
        when (event) {
            InvitationEvent.Cancel -> scope.launch {
                BusinessEventBus.send(BusinessEvent.InvitationCancelled)
            }

            InvitationEvent.Save -> {
                scope.launch {
                    val state = uiState.value
                    val profile = AppStore.requireProfile()
                    // An ACTIVE user's own profile setting is used; for any other role the
                    // recipient's profile decides, and a missing profile counts as false.
                    val requiresRelationTerminationConfirmation =
                        if (profile.role == AppRole.ACTIVE) {
                            profile.requiresRelationTerminationConfirmation
                        } else {
                            ProfileRepository()
                                .get(recipientId)
                                ?.requiresRelationTerminationConfirmation
                                ?: false
                        }
                    BusinessEventBus.send(
                        BusinessEvent.InvitationSave(
                            recipientId = recipientId,
                            subject = state.subject,
                            body = state.body,
                            terminationRequiresConfirmation = requiresRelationTerminationConfirmation,
                        )
                    )
                }
            }

            is InvitationEvent.BodyChanged -> {
                // Body edits leave canSave unchanged, because only the subject controls it.
                _uiState.value = uiState.value.copy(body = event.value)
            }

            is InvitationEvent.SubjectChanged -> {
                // Builds the state with the new subject, then stores it with canSave true exactly
                // when that subject is non-empty, so an empty subject gives false.
                _uiState.value
                    .copy(subject = event.value)
                    .apply {
                        _uiState.value = this.copy(canSave = this.subject.isNotEmpty())
                    }
            }
        }
    }
}
