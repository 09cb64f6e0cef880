/*
 * Drives a mailbox screen by keeping a StateFlow of inbox and outbox message lists, with at most
 * one selected message per box, and by turning user actions into business events sent on a shared
 * bus. Load calls only post refresh requests, while the lists themselves reach the state through
 * the observed repository flows. The result bus is watched to stop the spinner on load, block and
 * unblock outcomes, and a completed message save triggers an outbox reload. The three collecting
 * jobs started in init are cancelled when the screen model is disposed.
 */
package com.ixdeno.edictagui.screen.mailbox

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.domain.Message
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.usecase.BlockedUserUseCase
import com.ixdeno.edictacore.usecase.MessagesUseCase
import com.ixdeno.edictagui.localization.Translator

import kotlin.random.Random

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MailboxViewModel : ScreenModel {

    /**
     * Random per instance and used only in the init and dispose log lines, so the two lines of one
     * instance can be matched.
     */
    private val instanceId = Random.nextInt()

    private val _uiState = MutableStateFlow(MailboxUiState())
    val uiState: StateFlow<MailboxUiState> = _uiState.asStateFlow()

    /**
     * These jobs are kept so internalDispose can cancel them. The blocked-state and send
     * coroutines are not stored and end only with screenModelScope.
     */
    private var inboxObservationJob: Job? = null
    private var outboxObservationJob: Job? = null
    private var eventsJob: Job? = null
    
    init {
        println("###### MailboxViewModel init instanceId=$instanceId")

        // Observe the locally stored inbox and outbox.
        inboxObservationJob = screenModelScope.launch {
            // A fresh repository per collector. Each emission replaces the whole list, and
            // collection runs until the job is cancelled.
            MessageRepository()
                .observeInbox()
                .collect { messages ->
                    println("###### MailboxViewModel observeInbox emitted ${messages.size} messages")
                    applyObservedInbox(messages)
                }
        }
        outboxObservationJob = screenModelScope.launch {
            MessageRepository()
                .observeOutbox()
                .collect { messages ->
                    println("###### MailboxViewModel observeOutbox emitted ${messages.size} messages")
                    applyObservedOutbox(messages)
                }
        }
        
        eventsJob = screenModelScope.launch {
            // Every listed load, block and unblock result hides the spinner. MessageSaveCompleted
            // instead shows it again and requests an outbox reload, leaving the next outbox result
            // or emission to hide it. Any other event is ignored.
            BusinessResultEventBus.events.collect { event ->
                when (event) {
                    is BusinessResultEvent.InboxMessagesLoadFailed,
                    is BusinessResultEvent.BlockUserFailed,
                    is BusinessResultEvent.UnblockUserFailed -> hideSpinning()
                    is BusinessResultEvent.OutboxMessagesLoadFailed -> hideSpinning()
                    is BusinessResultEvent.InboxMessagesLoadSuccessful -> hideSpinning()
                    is BusinessResultEvent.OutboxMessagesLoadSuccessful -> hideSpinning()
                    is BusinessResultEvent.MessageSaveCompleted -> {
                        // a saved message is reloaded into the outbox
                        showSpinning()
                        loadOutbox() // reload
                    }

                    is BusinessResultEvent.BlockUserSuccessful -> hideSpinning()
                    is BusinessResultEvent.UnblockUserSuccessful -> hideSpinning()
                    else -> {}
                }
            }
        }
        
        // Load on init
        showSpinning()
        // Refresh the blocked-user state.
        screenModelScope.launch {
            // Launched on its own so init does not wait on it, and its outcome is not read here.
            BlockedUserUseCase().refreshBlockedState()
        }
        // The single showSpinning above covers both refresh requests.
        loadInbox()
        loadOutbox()
    }
    
    internal fun onEvent(event: MailboxEvent) {
        when (event) {
            is MailboxEvent.SelectInboxMessage -> {
                // Selection toggles. With 5 selected, selecting 5 clears it to null, and selecting
                // 7 replaces it with 7.
                _uiState.value = _uiState.value.copy(
                    selectedInboxMessageId = if (_uiState.value.selectedInboxMessageId == event.value) {
                        null
                    } else {
                        event.value
                    }
                )

                // Mark-as-read is sent on every select, including the tap that clears the
                // selection.
                screenModelScope.launch {
                    // mark read now
                    BusinessEventBus.send(BusinessEvent.MarkMessageAsRead(event.value))
                }
            }

            is MailboxEvent.SelectOutboxMessage -> {
                _uiState.value = _uiState.value.copy(
                    selectedOutboxMessageId = if (_uiState.value.selectedOutboxMessageId == event.value) {
                        null
                    } else {
                        event.value
                    }
                )
            }
            
            is MailboxEvent.PulledDown -> {
                showSpinning()
                // Only the pulled section is refreshed, though the spinner is shared.
                when (event.section) {
                    MailboxSection.INBOX -> loadInbox()
                    MailboxSection.OUTBOX -> loadOutbox()
                }
            }
            
            is MailboxEvent.DeleteInboxMessage -> {
                // The spinner is hidden by applyObservedInbox on the next inbox emission or by a
                // load result on the bus.
                screenModelScope.launch {
                    showSpinning()
                    BusinessEventBus.send(BusinessEvent.DeleteReceivedMessage(event.messageId))
                }
            }
            
            is MailboxEvent.DeleteOutboxMessage -> {
                screenModelScope.launch {
                    showSpinning()
                    BusinessEventBus.send(BusinessEvent.DeleteSentMessage(event.messageId))
                }
            }
            
            is MailboxEvent.ReplyMessage -> {
                screenModelScope.launch {
                    // A missing message is only logged, and no reply event is sent.
                    val message = MessageRepository().get(event.value)
                    if (message == null) {
                        println("###### MailboxViewModel: sendEmail failed, message not found: ${event.value}")
                        return@launch
                    }
                    // The stored subject and body pass through Translator.tr before quoting, so
                    // the reply carries translated text.
                    val repliedSubject = "Re: ${Translator.tr(message.subject)}"
                    val body = Translator.tr(message.body ?: "")
                    // Only the {sender} placeholder is expanded, every occurrence. A blank sender
                    // name becomes a dash, so "Hi {sender}" with a blank name gives "Hi —".
                    val expandedBody = if (body.contains("{sender}")) {
                        val name = message.senderName.ifBlank { "—" }
                        body.replace("{sender}", name)
                    } else {
                        body
                    }
                    // A null body quotes as an empty string, giving just the blank lines and
                    // separator.
                    val repliedBody = "\n\n---\n$expandedBody"
                    BusinessEventBus.send(BusinessEvent.SendEmail(message.senderId, repliedSubject, repliedBody))
                }
            }
            
            is MailboxEvent.CreateMessage -> {
                screenModelScope.launch {
                    // Unlike a reply, SendEmail carries no recipient, subject or body here.
                    BusinessEventBus.send(BusinessEvent.SendEmail(null, null, null))
                }
            }

            is MailboxEvent.BlockUser -> {
                screenModelScope.launch {
                    showSpinning()
                    BusinessEventBus.send(BusinessEvent.BlockUser(event.profileId))
                }
            }

            is MailboxEvent.UnblockUser -> {
                screenModelScope.launch {
                    showSpinning()
                    BusinessEventBus.send(BusinessEvent.UnblockUser(event.profileId))
                }
            }

            is MailboxEvent.ReportMessage -> {
                screenModelScope.launch {
                    // A missing message ends the report silently apart from the log, and no
                    // spinner is involved.
                    val message = MessageRepository().get(event.messageId)
                    if (message == null) {
                        println("###### MailboxViewModel: report message failed, message not found: ${event.messageId}")
                        return@launch
                    }

                    MessagesUseCase().startReportMessage(message)
                }
            }
        }
    }
    
    /**
     * Called from init and on pull-down. The profile id is read when the coroutine runs, not when
     * loadInbox is called.
     */
    fun loadInbox() {
        screenModelScope.launch {
            BusinessEventBus.send(BusinessEvent.RefreshInboxMessages(AppStore.requireProfile().id))
        }
    }

    /**
     * Also called after MessageSaveCompleted, so a save refreshes the outbox with the current
     * profile id.
     */
    fun loadOutbox() {
        screenModelScope.launch {
            BusinessEventBus.send(BusinessEvent.RefreshOutboxMessages(AppStore.requireProfile().id))
        }
    }
    
    /**
     * The safe calls skip jobs that are already null, and nulling the fields turns a second call
     * into only a log line.
     */
    private fun internalDispose() {
        println("###### MailboxViewModel dispose instanceId=$instanceId")

        eventsJob?.cancel()
        inboxObservationJob?.cancel()
        outboxObservationJob?.cancel()
        eventsJob = null
        inboxObservationJob = null
        outboxObservationJob = null
    }

    /**
     * Hides the spinner on every emission and keeps the selection only if its id is still in the
     * new list. For example, with 5 selected and new ids [3, 4], the selection becomes null.
     */
    internal fun applyObservedInbox(messages: List<Message>) {
        hideSpinning()
        val selectedId = _uiState.value.selectedInboxMessageId
        val selectedIdStillExists = selectedId != null && messages.any { it.id == selectedId }

        _uiState.value = _uiState.value.copy(
            inboxMessages = messages,
            selectedInboxMessageId = if (selectedIdStillExists) selectedId else null,
        )
    }

    /**
     * Mirrors applyObservedInbox for the outbox list and its selection.
     */
    internal fun applyObservedOutbox(messages: List<Message>) {
        hideSpinning()
        val selectedId = _uiState.value.selectedOutboxMessageId
        val selectedIdStillExists = selectedId != null && messages.any { it.id == selectedId }

        _uiState.value = _uiState.value.copy(
            outboxMessages = messages,
            selectedOutboxMessageId = if (selectedIdStillExists) selectedId else null,
        )
    }

    /**
     * Voyager calls this when the screen model is discarded, which stops the repository and
     * result-bus collectors.
     */
    override fun onDispose() {
        internalDispose()
    }
}
