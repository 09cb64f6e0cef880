/*
 * Coordinates message workflows for the UI: loading inbox and outbox through MessageRepository,
 * opening and closing the compose screen over NavigationEventBus, preparing report drafts
 * addressed to the profile found by a fixed handle, saving a new message with its photos and a
 * notice, archiving, and marking as read. Outcomes travel back as BusinessResultEvent values on
 * BusinessResultEventBus, while most failures are shown with showError instead. Each method that
 * needs a repository creates a new one, so the class keeps no state between calls.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.MessageRepository
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.domain.Message
import com.ixdeno.edictacore.domain.MessageType
import com.ixdeno.edictacore.domain.NoticeSeverity
import com.ixdeno.edictacore.domain.NoticeSignal
import com.ixdeno.edictacore.domain.NoticeSignalType
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

class MessagesUseCase {

    /**
     * Any Throwable from the repository first emits InboxMessagesLoadFailed and is then rethrown,
     * so listeners learn of the failure and the caller still receives the exception.
     */
    suspend fun loadInboxMessages(profileId: UUID) {
        try
        {
            println("###### Usecase -> calling getInbox.")
            val repository = MessageRepository()
            val messages = repository.refreshInbox(profileId)
            println("###### Inbox loading completed.")
            BusinessResultEventBus.send(BusinessResultEvent.InboxMessagesLoadSuccessful(messages = messages))
        }
        catch (e: Throwable)
        {
            BusinessResultEventBus.send(BusinessResultEvent.InboxMessagesLoadFailed)
            throw(e)
        }
    }

    /**
     * There is no catch here, so a failing refreshOutbox propagates to the caller and no event is
     * sent.
     */
    suspend fun loadOutboxMessages(profileId: UUID) {
        println("###### Usecase -> calling getOutbox.")
        val repository = MessageRepository()
        val messages = repository.refreshOutbox(profileId)
        println("###### Outbox loading completed.")
        BusinessResultEventBus.send(BusinessResultEvent.OutboxMessagesLoadSuccessful(messages = messages))
    }

    /**
     * Only emits a navigation event, passing every argument through unchanged, including nulls.
     */
    suspend fun startSendMessage(
        recipientId: UUID? = null,
        subject: String? = null,
        body: String? = null,
        isReport: Boolean = false
    ) {
        NavigationEventBus.send(
            NavigationEvent.ShowMessageScreen(
                recipientId = recipientId,
                subject = subject,
                body = body,
                isReport = isReport
            )
        )
    }

    suspend fun startReportProfile(profile: Profile) {
        val repository = ProfileRepository()
        // The report recipient is looked up by a fixed handle; when the lookup yields null, an
        // error dialog is shown and the method returns before any navigation happens.
        val recipient = repository.getByHandle("edicta")
            ?: run {
                showError(
                    EdictaSeverity.ERROR,
                    "dialog_error",
                    "Edicta report recipient not found",
                    "action_ok"
                )
                return
            }

        startSendMessage(
            recipientId = recipient.id,
            subject = "Report profile: @${profile.handle}",
            body = "Please describe what happened and why you are reporting this profile.\n\nReported profile: @${profile.handle}",
            isReport = true
        )
    }

    @OptIn(ExperimentalTime::class)
    suspend fun startReportMessage(message: Message) {
        val repository = ProfileRepository()
        val recipient = repository.getByHandle("edicta")
            ?: run {
                showError(
                    EdictaSeverity.ERROR,
                    "dialog_error",
                    "Edicta report recipient not found",
                    "action_ok"
                )
                return
            }

        startSendMessage(
            recipientId = recipient.id,
            subject = "Report message: ${message.subject}",
            body = "Please describe what happened and why you are reporting this message.\n\nOriginal subject: ${message.subject}",
            isReport = true
        )
    }

    /**
     * Closes the compose screen without storing anything.
     */
    suspend fun cancelSendMessage() {
        NavigationEventBus.send(NavigationEvent.CloseMessageScreen)
    }

    @OptIn(ExperimentalTime::class)
    suspend fun saveMessage(
        recipientId: UUID? = null,
        subject: String? = null,
        body: String? = null,
        existingPhotoUrls: List<String> = emptyList(),
        pendingAddedPhotoUrls: List<String> = emptyList(),
        pendingDeletedPhotoUrls: List<String> = emptyList()
    ) {
        // A null recipientId throws IllegalStateException before showSpinning runs.
        checkNotNull(recipientId) { "Cannot save message without recipientId" }
        showSpinning()

        // Sender and recipient names are left empty and attachmentUrls holds only existing photos;
        // hasAttachment also counts pending additions, so no existing photos and one pending
        // addition gives hasAttachment true with an empty attachmentUrls.
        val message = Message(
            id = UUID.randomUUID(),
            senderId = AppStore.requireProfile().id,
            senderName = "",
            recipientId = recipientId,
            recipientName = "",
            type = MessageType.INDIVIDUAL,
            objectId = null,
            objectName = "",
            subject = subject ?: "",
            body = body,
            hasAttachment = pendingAddedPhotoUrls.isNotEmpty() || existingPhotoUrls.isNotEmpty(),
            attachmentUrls = existingPhotoUrls,
            createdAt = Clock.System.now(),
            senderArchivedAt = null,
            readAt = null,
            recipientArchivedAt = null
        )

        val repository = MessageRepository()
        val result = repository.store(message)

        // The compose screen is closed as soon as store returns, on success and on failure alike,
        // so any error dialog below appears after it has closed.
        NavigationEventBus.send(NavigationEvent.CloseMessageScreen)

        if (result.isFailure)
        {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = result.exceptionOrNull()?.message ?: "Unknown error",
                confirmText = "action_ok"
            )

            return
        }

        // Photos are committed only after the message is stored, keyed by message.id; if this
        // throws, the stored message remains, while no notice and no MessageSaveCompleted are
        // sent.
        try
        {
            val photoUrls = PhotosUseCase().commitMessagePhotos(
                messageId = message.id,
                existingPhotoUrls = existingPhotoUrls,
                pendingAddedPhotoUrls = pendingAddedPhotoUrls,
                pendingDeletedPhotoUrls = pendingDeletedPhotoUrls
            )

            // Logs how many photo URLs were added and deleted against how many the commit reports
            // as persisted.
            println("###### [MessagesUseCase] saveMessage committed photos: uploaded=${pendingAddedPhotoUrls.size} deleted=${pendingDeletedPhotoUrls.size} persistedNow=${photoUrls.size}")
        }
        catch (e: Throwable) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = e.message ?: "Photo upload failed",
                confirmText = "action_ok"
            )
            return
        }

        // The notice reuses the sender and recipient ids of the stored message, so the recipient
        // is notified only once storing and the photo commit have succeeded.
        val noticeSignal = NoticeSignal(
            senderId = message.senderId,
            recipientId = message.recipientId,
            title = "New Message",
            body = "You got a new message",
            severity = NoticeSeverity.URGENT,
            type = NoticeSignalType.NEW_MESSAGE
        )
        val noticeUseCase = NoticeUseCase()
        noticeUseCase.send(noticeSignal)

        // Reached only when storing, the photo commit and the notice send all completed without an
        // early return.
        BusinessResultEventBus.send(BusinessResultEvent.MessageSaveCompleted)
    }

    /**
     * Archives the message from the recipient's side; a failed result shows an error and sends no
     * event.
     */
    suspend fun deleteReceivedMessage(messageId: UUID) {
        val repository = MessageRepository()
        val result = repository.archiveReceived(messageId)

        if (result.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = result.exceptionOrNull()?.message ?: "Unknown error",
                confirmText = "action_ok"
            )
            return
        }

        BusinessResultEventBus.send(BusinessResultEvent.MessageReceivedDeleteCompleted)
    }

    /**
     * Same flow as deleteReceivedMessage, but archives from the sender's side and emits its own
     * completion event.
     */
    suspend fun deleteSentMessage(messageId: UUID) {
        val repository = MessageRepository()
        val result = repository.archiveSent(messageId)

        if (result.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = result.exceptionOrNull()?.message ?: "Unknown error",
                confirmText = "action_ok"
            )
            return
        }

        BusinessResultEventBus.send(BusinessResultEvent.MessageSentDeleteCompleted)
    }

    @OptIn(ExperimentalTime::class)
    suspend fun markMessageAsRead(messageId: UUID) {
        val repository = MessageRepository()

        // An unknown id returns silently with no error and no event.
        val message = repository.get(messageId) ?: return

        // Already-read messages return early, so the completion event is sent only when the
        // message was unread.
        if (message.readAt != null) {
            return
        }

        println("###### markMessageAsRead: call message.markAsRead()")
        message.markAsRead()

        BusinessResultEventBus.send(BusinessResultEvent.MessageMarkedAsReadCompleted)
    }
}
