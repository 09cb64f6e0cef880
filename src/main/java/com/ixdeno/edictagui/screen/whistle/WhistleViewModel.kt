/*
 * Holds the state of the notice-signal form in one StateFlow and turns each UI event into a copied
 * state. On Send, it launches a coroutine on the main dispatcher that reads the current profile
 * and the selected relation, builds a NoticeSignal from the state, posts it on the business event
 * bus and then shows a checkmark. canSend is recomputed only when the subject or the partner
 * changes, because it depends on just those two fields. Send reads the state as it is when the
 * coroutine runs, not when the event arrived.
 */
package com.ixdeno.edictagui.screen.whistle

import cafe.adriel.voyager.core.model.ScreenModel
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.showCheckmark
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.NoticeSignal
import com.ixdeno.edictacore.domain.toDomainNoticeSeverity
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the Whistle feature.
 *
 * Purpose: manages user input, send capability, and
 * NoticeSignal sending.
 */
class WhistleViewModel() : ScreenModel {

    /**
     * SupervisorJob keeps a failure in one launched send from cancelling the scope, so later sends
     * can still launch; the Main dispatcher runs state updates and showCheckmark on the main
     * thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _uiState = MutableStateFlow(WhistleUiState())
    /**
     * Read-only view of the state; all writes go through _uiState inside onEvent.
     */
    val uiState: StateFlow<WhistleUiState> = _uiState

    fun onEvent(event: WhistleEvent) {
        when (event) {
            is WhistleEvent.SubjectChanged -> {
                _uiState.value = _uiState.value.copy(subject = event.value)
                // This is a second assignment so that canSend(), which reads uiState.value, sees
                // the new subject. For example, with a relation selected, changing the subject
                // from "" to "a" turns canSend true.
                _uiState.value = _uiState.value.copy(canSend = canSend())
            }

            is WhistleEvent.BodyChanged -> {
                _uiState.value = _uiState.value.copy(body = event.value)
            }

            is WhistleEvent.SeverityChanged -> {
                _uiState.value = _uiState.value.copy(severity = event.value)
            }

            is WhistleEvent.NowOrLaterChanged -> {
                _uiState.value = _uiState.value.copy(
                    nowOrLater = event.value,
                    pointInTime = if (event.value == "now") {
                        // Choosing "now" clears any scheduled time.
                        null
                    } else {
                        // Any other value seeds the time with the current instant until
                        // PointInTimeChanged replaces it.
                        Clock.System.now()
                    },
                )
            }

            is WhistleEvent.PointInTimeChanged -> {
                _uiState.value = _uiState.value.copy(pointInTime = event.value)
            }

            is WhistleEvent.PartnerChanged -> {
                _uiState.value = _uiState.value.copy(
                    selectedRelation = event.value,
                )
                // canSend() runs after the relation is stored, for the same reason as with the
                // subject.
                _uiState.value = _uiState.value.copy(canSend = canSend())
            }

            is WhistleEvent.Send -> {
                scope.launch {
                    val profileId = AppStore.requireProfile().id

                    val selectedRelationId =
                        uiState.value.selectedRelation ?: return@launch

                    val repository = RelationRepository()

                    val selectedRelation =
                        repository.get(selectedRelationId) ?: return@launch

                    val recipientId =
                        selectedRelation.partnerProfile()

                    val noticeSignal = NoticeSignal(
                        senderId = profileId,
                        recipientId = recipientId,
                        title = uiState.value.subject,
                        body = uiState.value.body.ifBlank { null },
                        severity =
                            uiState.value.severity.toDomainNoticeSeverity(),
                        scheduledFor = uiState.value.pointInTime,
                    )

                    // The checkmark below shows only after this send call returns.
                    BusinessEventBus.send(
                        BusinessEvent.SendNoticeSignal(noticeSignal)
                    )

                    showCheckmark()
                }
            }
        }
    }

    fun canSend(): Boolean =
        uiState.value.selectedRelation != null &&
                uiState.value.subject.isNotEmpty()
}
