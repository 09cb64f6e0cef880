/*
 * Keeps the current profile's received and sent messages in two in-memory EntityStore channels, an
 * inbox and an outbox. It loads them in pages from the message_full_info REST view and writes
 * local changes back to the message, message_sender and message_recipient tables; those changes
 * are new messages, archiving and read marks. Each load runs the same pipeline: fetch rows, map
 * them to domain messages, add attachment URLs, resolve the linked rule, task or punishment
 * subject, then replace or merge the result into the channel. Each write changes the channel first
 * and then launches a background sync, whose outcome is recorded as the channel's or entry's
 * error. The per-box paging counters and newest-timestamp marks are mutable fields that loads
 * update and refreshes read.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.dto.MessageReadDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toMSenderDto
import com.ixdeno.edictacore.data.mapper.toMessageDto
import com.ixdeno.edictacore.data.mapper.toRecipientDto
import com.ixdeno.edictacore.data.repository.AttachmentOwnerType
import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.data.repository.PunishmentRepository
import com.ixdeno.edictacore.data.repository.RuleRepository
import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.data.sync.EntityStore
import com.ixdeno.edictacore.data.sync.LoadState
import com.ixdeno.edictacore.data.sync.SyncTracked
import com.ixdeno.edictacore.domain.Message
import com.ixdeno.edictacore.domain.MessageType
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import io.ktor.client.call.body
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MessageStore {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later
     * background syncs can still be launched after an earlier one fails.
     */
    private val storeScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The loader calls loadInboxFromRemote, which returns nothing and writes into this channel
     * itself, so the loader then reads the items back out of the channel. Entity changes are
     * routed to handleInboxMessageChanged, which re-sorts the inbox and may push a read mark to
     * the server.
     */
    private val inboxChannel: EntityStore<Message> =
        EntityStore(
            sortItems = InboxMessageSorter(this),
            loader = {
                loadInboxFromRemote(AppStore.requireProfile().id, reset = true)
                inboxChannel.state.value.items.map { it.entity }
            },
            onEntityChanged = { messageId ->
                handleInboxMessageChanged(messageId)
            }
        )

    /**
     * Unlike the inbox, no onEntityChanged callback is given here, so entity changes in the outbox
     * are not re-sorted or replicated by this class.
     */
    private val outboxChannel: EntityStore<Message> =
        EntityStore<Message>(
            sortItems = OutboxMessageSorter(this),
            loader = {
                loadOutboxFromRemote(AppStore.requireProfile().id, reset = true)
                outboxChannel.state.value.items.map { it.entity }
            }
        )

    /**
     * Used both as the request limit and as the threshold for deciding whether another page
     * exists.
     */
    private val pageSize = 50
    /**
     * Offset sent with the next older-page request; only appendOlder loads read it.
     */
    private var inboxNextOffset = 0
    private var inboxHasMore = true
    /**
     * Largest createdAt seen in any inbox batch, including batches from a reset. refreshInbox uses
     * it as the lower bound for incremental fetches, and it only ever moves forward.
     */
    private var newestInboxCreatedAt: Instant? = null
    /**
     * Outbox counterparts of the inbox paging fields above, maintained by updateOutboxPagingState.
     */
    private var outboxNextOffset = 0
    private var outboxHasMore = true
    private var newestOutboxCreatedAt: Instant? = null

    /**
     * The profile id is read once, when this method is called, and each emission counts entries
     * for that id whose readAt is null.
     */
    fun observeUnreadMessageCount(): Flow<Int> {
        val currentProfileId = AppStore.requireProfile().id
        return inboxChannel.observeState().map { state ->
            state.items.count { it.entity.recipientId == currentProfileId && it.entity.readAt == null }
        }
    }

    /**
     * Filters and sorts newest first on every emission, so the result does not depend on how the
     * channel itself orders its items.
     */
    fun observeInbox(): Flow<List<Message>> {
        val currentProfileId = AppStore.requireProfile().id
        return inboxChannel.observeState().map { state ->
            state.items
                .map { it.entity }
                .filter { it.recipientId == currentProfileId }
                .sortedByDescending { it.createdAt }
        }
    }

    fun observeOutbox(): Flow<List<Message>> {
        val currentProfileId = AppStore.requireProfile().id
        return outboxChannel.observeState().map { state ->
            state.items
                .map { it.entity }
                .filter { it.senderId == currentProfileId }
                .sortedByDescending { it.createdAt }
        }
    }

    /**
     * The inbox is checked first, so a message the profile sent to itself is returned from the
     * inbox copy.
     */
    suspend fun get(messageId: UUID): Message? {
        inboxChannel.get(messageId)?.let { return it }
        outboxChannel.get(messageId)?.let { return it }

        return null
    }

    /**
     * The id is used only to run the first full load; after that, the cached outbox items are
     * returned as they are, sorted newest first, with no filtering by id.
     */
    suspend fun getOutbox(currentProfileId: UUID): List<Message> {
        if (!outboxChannel.state.value.initialLoaded) {
            loadOutboxFromRemote(currentProfileId, reset = true)
        }

        return outboxChannel.state.value.items
            .map { it.entity }
            .sortedByDescending { it.createdAt }
    }

    /**
     * A message enters the outbox when the current profile is its sender and has not archived it,
     * and enters the inbox when the profile is its recipient and has not archived it. A message
     * sent to oneself enters both, and each copy is marked as a pending create.
     */
    suspend fun store(message: Message) {
        val currentProfileId = AppStore.requireProfile().id

        if (message.senderId == currentProfileId && message.senderArchivedAt == null) {
            outboxChannel.upsert(message)
            outboxChannel.markPendingCreate(message.id)
        }

        if (message.recipientId == currentProfileId && message.recipientArchivedAt == null) {
            inboxChannel.upsert(message)
            inboxChannel.markPendingCreate(message.id)
        }

        // The server write runs in the background, so store returns before it finishes. Success
        // marks the entries synced, and failure records the error on both the entry and the
        // channel.
        storeScope.launch {
            runCatching { syncStoredMessage(message) }
                .onSuccess { clearSyncErrorForMessage(message) }
                .onFailure { error ->
                    println("###### MessageStore.store sync failed messageId=${message.id} error=${error.message}")
                    setSyncErrorForMessage(message, error.message)
                }
        }
    }

    /**
     * The three posts run in order: message, then sender, then recipient. If one throws, the later
     * ones are skipped and the rows already written stay. Each post asks for merge-duplicates
     * resolution, so posting the same message again acts on the existing rows.
     */
    private suspend fun syncStoredMessage(message: Message) {
        val messageDto = message.toMessageDto()
        val senderDto = message.toMSenderDto()
        val recipientDto = message.toRecipientDto()

        SupabaseHttpClient.post("/rest/v1/message", messageDto, preferResolution = "merge-duplicates")
        SupabaseHttpClient.post("/rest/v1/message_sender", senderDto, preferResolution = "merge-duplicates")
        SupabaseHttpClient.post("/rest/v1/message_recipient", recipientDto, preferResolution = "merge-duplicates")
    }

    /**
     * Matches only on sender and recipient id, ignoring the archived flags, so a self-addressed
     * message is handled in both channels. The channel-wide error is cleared without a version
     * bump.
     */
    private fun clearSyncErrorForMessage(message: Message) {
        val currentProfileId = AppStore.requireProfile().id

        if (message.senderId == currentProfileId) {
            outboxChannel.markSynced(message.id)
            outboxChannel.clearError(message.id)
            outboxChannel.updateState { it.copy(errorMessage = null) }
        }

        if (message.recipientId == currentProfileId) {
            inboxChannel.markSynced(message.id)
            inboxChannel.clearError(message.id)
            inboxChannel.updateState { it.copy(errorMessage = null) }
        }
    }

    /**
     * Bumping the version makes the state differ even when the error text is unchanged, so
     * observers are notified again.
     */
    private fun setSyncErrorForMessage(message: Message, errorMessage: String?) {
        val currentProfileId = AppStore.requireProfile().id

        if (message.senderId == currentProfileId) {
            outboxChannel.markSyncFailed(message.id, errorMessage)
            outboxChannel.updateState {
                it.copy(errorMessage = errorMessage, version = it.version + 1)
            }
        }

        if (message.recipientId == currentProfileId) {
            inboxChannel.markSyncFailed(message.id, errorMessage)
            inboxChannel.updateState {
                it.copy(errorMessage = errorMessage, version = it.version + 1)
            }
        }
    }

    /**
     * Does nothing if the message is not in the inbox. Otherwise it stamps recipientArchivedAt on
     * the stored entity, removes the entry from the channel with a version bump and then syncs in
     * the background. If the sync fails, the message stays removed locally and only the channel
     * error is set.
     */
    suspend fun archiveReceived(messageId: UUID) {
        val entries = inboxChannel.state.value.items
        val entry = entries.firstOrNull { it.entity.id == messageId } ?: return
        val archivedAt = Clock.System.now()

        entry.entity.recipientArchivedAt = archivedAt

        inboxChannel.updateState { state ->
            state.copy(
                items = state.items.filter { it.entity.id != messageId },
                version = state.version + 1
            )
        }

        // archivedAt is captured before launching, so the server receives the same instant that
        // was set locally.
        storeScope.launch {
            runCatching { syncArchivedReceived(messageId, archivedAt) }
                .onSuccess {
                    inboxChannel.updateState { it.copy(errorMessage = null) }
                }
                .onFailure { error ->
                    println("###### MessageStore.archiveReceived sync failed messageId=$messageId error=${error.message}")
                    inboxChannel.updateState {
                        it.copy(errorMessage = error.message, version = it.version + 1)
                    }
                }
        }
    }

    /**
     * Mirrors archiveReceived for the outbox, using senderArchivedAt and the message_sender table.
     */
    suspend fun archiveSent(messageId: UUID) {
        val entries = outboxChannel.state.value.items
        val entry = entries.firstOrNull { it.entity.id == messageId } ?: return
        val archivedAt = Clock.System.now()

        entry.entity.senderArchivedAt = archivedAt

        outboxChannel.updateState { state ->
            state.copy(
                items = state.items.filter { it.entity.id != messageId },
                version = state.version + 1
            )
        }

        storeScope.launch {
            runCatching { syncArchivedSent(messageId, archivedAt) }
                .onSuccess {
                    outboxChannel.updateState { it.copy(errorMessage = null) }
                }
                .onFailure { error ->
                    println("###### MessageStore.archiveSent sync failed messageId=$messageId error=${error.message}")
                    outboxChannel.updateState {
                        it.copy(errorMessage = error.message, version = it.version + 1)
                    }
                }
        }
    }

    /**
     * The first call does a full reset load. Later calls fetch only rows newer than
     * newestInboxCreatedAt and merge them in. If that mark is still null, for example because the
     * first load returned nothing, the filter is left out and the newest page is fetched and
     * merged.
     */
    suspend fun refreshInbox(): List<Message> {
        val currentProfileId = AppStore.requireProfile().id

        if (!inboxChannel.state.value.initialLoaded) {
            loadInboxFromRemote(currentProfileId, reset = true)
        } else {
            // The newer-only query is sorted ascending with a limit of 50. If 120 messages
            // arrived, this refresh gets the oldest 50 of them and the mark moves to the 50th; the
            // next refresh gets the next 50, and a third gets the last 20.
            loadInboxFromRemote(currentProfileId, appendOlder = false, onlyNewerThan = newestInboxCreatedAt)
        }

        return inboxChannel.state.value.items
            .map { it.entity }
            .sortedByDescending { it.createdAt }
    }

    suspend fun refreshOutbox(): List<Message> {
        val currentProfileId = AppStore.requireProfile().id

        if (!outboxChannel.state.value.initialLoaded) {
            loadOutboxFromRemote(currentProfileId, reset = true)
        } else {
            // Same incremental pattern as refreshInbox, bounded by newestOutboxCreatedAt.
            loadOutboxFromRemote(currentProfileId, appendOlder = false, onlyNewerThan = newestOutboxCreatedAt)
        }

        return outboxChannel.state.value.items
            .map { it.entity }
            .sortedByDescending { it.createdAt }
    }

    /**
     * A reset sets the offset to the batch size and an older-page load adds to it; a newer-only
     * refresh leaves it untouched. hasMore comes from the latest batch of any kind: 50 rows gives
     * true, and 49 gives false.
     */
    private fun updateInboxPagingState(messages: List<Message>, reset: Boolean, appendOlder: Boolean) {
        if (reset) {
            inboxNextOffset = messages.size
        } else if (appendOlder) {
            inboxNextOffset += messages.size
        }

        inboxHasMore = messages.size >= pageSize

        // maxOfOrNull returns null for an empty batch, which leaves the existing mark in place.
        val newestBatchCreatedAt = messages.maxOfOrNull { it.createdAt }
        if (newestBatchCreatedAt != null) {
            val current = newestInboxCreatedAt
            if (current == null || newestBatchCreatedAt > current) {
                newestInboxCreatedAt = newestBatchCreatedAt
            }
        }
    }

    /**
     * Same rules as updateInboxPagingState, applied to the outbox fields.
     */
    private fun updateOutboxPagingState(messages: List<Message>, reset: Boolean, appendOlder: Boolean) {
        if (reset) {
            outboxNextOffset = messages.size
        } else if (appendOlder) {
            outboxNextOffset += messages.size
        }

        outboxHasMore = messages.size >= pageSize

        val newestBatchCreatedAt = messages.maxOfOrNull { it.createdAt }
        if (newestBatchCreatedAt != null) {
            val current = newestOutboxCreatedAt
            if (current == null || newestBatchCreatedAt > current) {
                newestOutboxCreatedAt = newestBatchCreatedAt
            }
        }
    }

    /**
     * Merge is used for incremental loads, keeping entries that are already in the channel.
     */
    private fun mergeInbox(items: List<SyncTracked<Message>>) {
        inboxChannel.merge(items)
    }

    private fun mergeOutbox(items: List<SyncTracked<Message>>) {
        outboxChannel.merge(items)
    }

    /**
     * Replace is used on reset loads, so the channel ends up holding only the freshly fetched
     * page.
     */
    private fun replaceInbox(items: List<SyncTracked<Message>>) {
        inboxChannel.replace(items)
    }

    private fun replaceOutbox(items: List<SyncTracked<Message>>) {
        outboxChannel.replace(items)
    }

    /**
     * Every call, incremental ones included, first sets loadState to INITIAL_LOADING and clears
     * the error. On any failure it sets ERROR with the message and rethrows, so refreshInbox and
     * the channel loader see the exception.
     */
    private suspend fun loadInboxFromRemote(
        currentProfileId: UUID,
        reset: Boolean = false,
        appendOlder: Boolean = false,
        onlyNewerThan: Instant? = null
    ) {
        println("###### MessageStore.loadInboxFromRemote started")

        inboxChannel.updateState { it.copy(loadState = LoadState.INITIAL_LOADING, errorMessage = null) }

        try {
            // These are PostgREST filters: rows whose recipient is this profile and that the
            // recipient has not archived, capped at one page.
            val params = mutableMapOf(
                "select" to "*",
                "recipient_id" to "eq.$currentProfileId",
                "recipient_archived_at" to "is.null",
                "order" to if (onlyNewerThan != null) "created_at.asc" else "created_at.desc",
                "limit" to pageSize.toString()
            )

            if (appendOlder) {
                params["offset"] = inboxNextOffset.toString()
            }

            onlyNewerThan?.let {
                // The Instant is written as its ISO-8601 text and used as an exclusive lower bound
                // on created_at.
                params["created_at"] = "gt.$it"
            }

            println("###### MessageStore.loadInboxFromRemote params=$params")

            val dtoRows = SupabaseHttpClient.get(
                path = "/rest/v1/message_full_info",
                params = params
            )

            val dtoRowsList = dtoRows.body<List<MessageReadDto>>()

            println("###### MessageStore.loadInboxFromRemote dtoRows=${dtoRowsList.size}")

            val messages = dtoRowsList.map { it.toDomain() }

            println("###### MessageStore.loadInboxFromRemote domainMessages=${messages.map { "${it.id}:${it.type}:${it.subject}" }}")

            // Attachments are added before object names. Both steps return copies built with
            // copy() rather than editing the fetched messages.
            val withAttachments = enrichMessageAttachments(messages)

            println("###### MessageStore.loadInboxFromRemote attachments=${withAttachments.map { "${it.id}:${it.attachmentUrls.size}" }}")

            val enriched = enrichObjectNames(withAttachments)

            println("###### MessageStore.loadInboxFromRemote enrichedMessages=${enriched.map { "${it.id}:${it.type}:${it.objectName}" }}")

            val items = enriched.map { SyncTracked(entity = it) }

            // The paging state is updated from the enriched batch before the batch is written into
            // the channel.
            updateInboxPagingState(enriched, reset, appendOlder)

            if (reset) {
                replaceInbox(items)
            } else {
                mergeInbox(items)
            }

            println("###### MessageStore.loadInboxFromRemote finished")
        } catch (e: Throwable) {
            inboxChannel.updateState { it.copy(loadState = LoadState.ERROR, errorMessage = e.message) }

            throw e
        }
    }

    /**
     * Same pipeline as loadInboxFromRemote, filtering on sender_id and sender_archived_at instead.
     */
    private suspend fun loadOutboxFromRemote(
        currentProfileId: UUID,
        reset: Boolean = false,
        appendOlder: Boolean = false,
        onlyNewerThan: Instant? = null
    ) {
        outboxChannel.updateState { it.copy(loadState = LoadState.INITIAL_LOADING, errorMessage = null) }

        try {
            val params = mutableMapOf(
                "select" to "*",
                "sender_id" to "eq.$currentProfileId",
                "sender_archived_at" to "is.null",
                "order" to if (onlyNewerThan != null) "created_at.asc" else "created_at.desc",
                "limit" to pageSize.toString()
            )

            if (appendOlder) {
                params["offset"] = outboxNextOffset.toString()
            }

            onlyNewerThan?.let {
                params["created_at"] = "gt.$it"
            }

            println("###### MessageStore.loadOutboxFromRemote params=$params")

            val dtoRows = SupabaseHttpClient.get(
                path = "/rest/v1/message_full_info",
                params = params
            )

            val dtoRowsList = dtoRows.body<List<MessageReadDto>>()

            println("###### MessageStore.loadOutboxFromRemote dtoRows=${dtoRowsList.size}")

            val messages = dtoRowsList.map { it.toDomain() }

            println("###### MessageStore.loadOutboxFromRemote domainMessages=${messages.map { "${it.id}:${it.type}:${it.subject}" }}")

            val withAttachments = enrichMessageAttachments(messages)

            println("###### MessageStore.loadOutboxFromRemote attachments=${withAttachments.map { "${it.id}:${it.attachmentUrls.size}" }}")

            val enriched = enrichObjectNames(withAttachments)

            println("###### MessageStore.loadOutboxFromRemote enrichedMessages=${enriched.map { "${it.id}:${it.type}:${it.objectName}" }}")

            val items = enriched.map { SyncTracked(entity = it) }

            updateOutboxPagingState(enriched, reset, appendOlder)

            if (reset) {
                replaceOutbox(items)
            } else {
                mergeOutbox(items)
            }
        } catch (e: Throwable) {
            outboxChannel.updateState { it.copy(loadState = LoadState.ERROR, errorMessage = e.message) }

            throw e
        }
    }

    /**
     * Returns if the message is not in the inbox. Otherwise it stores a sorted copy of the item
     * list read at the start, bumps the version, and pushes the read time when the message is read
     * and not archived.
     */
    internal fun handleInboxMessageChanged(messageId: UUID) {
        val current = inboxChannel.state.value.items
        val stored = current.firstOrNull { it.entity.id == messageId } ?: return

        inboxChannel.updateState { state ->
            state.copy(
                items = sortMessages(current.toList()),
                version = state.version + 1
            )
        }

        // Only a set readAt on a message that is not archived is sent to the server; clearing
        // readAt is not replicated.
        if (stored.entity.readAt != null && stored.entity.recipientArchivedAt == null) {
            replicateInboxReadChange(stored.entity)
        }
    }

    /**
     * Captures readAt before launching, so the value sent is the one seen when the change was
     * handled.
     */
    private fun replicateInboxReadChange(message: Message) {
        val readAt = message.readAt ?: return

        storeScope.launch {
            runCatching {
                syncInboxReadChange(message.id, readAt)
            }.onSuccess {
                inboxChannel.updateState { it.copy(errorMessage = null) }
            }.onFailure { error ->
                println("###### MessageStore.replicateInboxReadChange sync failed messageId=${message.id} error=${error.message}")
                inboxChannel.updateState { it.copy(errorMessage = error.message, version = it.version + 1) }
            }
        }
    }

    /**
     * Writes read_at as ISO-8601 text to the message_recipient rows whose message_id matches.
     */
    private suspend fun syncInboxReadChange(messageId: UUID, readAt: Instant) {
        SupabaseHttpClient.update(
            path = "/rest/v1/message_recipient",
            body = mapOf("read_at" to readAt.toString()),
            params = mapOf("message_id" to "eq.$messageId")
        )
    }

    /**
     * The archive syncs write archived_at to the recipient or sender table respectively, matched
     * by message_id.
     */
    private suspend fun syncArchivedReceived(messageId: UUID, archivedAt: Instant) {
        SupabaseHttpClient.update(
            path = "/rest/v1/message_recipient",
            body = mapOf("archived_at" to archivedAt.toString()),
            params = mapOf("message_id" to "eq.$messageId")
        )
    }

    private suspend fun syncArchivedSent(messageId: UUID, archivedAt: Instant) {
        SupabaseHttpClient.update(
            path = "/rest/v1/message_sender",
            body = mapOf("archived_at" to archivedAt.toString()),
            params = mapOf("message_id" to "eq.$messageId")
        )
    }

    /**
     * An empty list returns at once without querying. Otherwise a single batched lookup is made
     * over the distinct ids. A message with no attachments gets an empty attachmentUrls list,
     * replacing whatever it held before.
     */
    private suspend fun enrichMessageAttachments(messages: List<Message>): List<Message> {
        if (messages.isEmpty()) return messages

        val messageIds = messages.map { it.id }.distinct()
        val attachmentsByMessageId = AttachmentRepository().getByOwners(
            ownerType = AttachmentOwnerType.MESSAGE,
            ownerIds = messageIds
        )

        return messages.map { message ->
            val attachments = attachmentsByMessageId[message.id].orEmpty()
            message.copy(attachmentUrls = attachments.map { attachment -> attachment.resourceUrl })
        }
    }

    /**
     * Collects the distinct object ids for each message type and resolves subjects with one batch
     * lookup per type. A failed lookup becomes an empty map, so a TASK message whose lookup failed
     * gets a null objectName instead of failing the whole load.
     */
    private suspend fun enrichObjectNames(messages: List<Message>): List<Message> {
        if (messages.isEmpty()) return messages

        val ruleIds = messages
            .filter { it.type == MessageType.RULE }
            .mapNotNull { it.objectId }
            .distinct()
        val taskIds = messages
            .filter { it.type == MessageType.TASK }
            .mapNotNull { it.objectId }
            .distinct()
        val punishmentIds = messages
            .filter { it.type == MessageType.PUNISHMENT }
            .mapNotNull { it.objectId }
            .distinct()
        val rulesById = runCatching {
            RuleRepository().getMany(ruleIds).associate { rule -> rule.id to rule.subject }
        }.getOrDefault(emptyMap())
        val tasksById = runCatching {
            TaskRepository().getMany(taskIds).associate { task -> task.id to task.subject }
        }.getOrDefault(emptyMap())
        val punishmentsById = runCatching {
            PunishmentRepository().getMany(punishmentIds).associate { punishment -> punishment.id to punishment.subject }
        }.getOrDefault(emptyMap())

        return messages.map { message ->
            val objectId = message.objectId
            // Messages without an objectId, or with any other type, get null. objectName is always
            // overwritten, even when a value was already present.
            val resolvedObjectName = when {
                objectId == null -> null
                message.type == MessageType.RULE -> rulesById[objectId]
                message.type == MessageType.TASK -> tasksById[objectId]
                message.type == MessageType.PUNISHMENT -> punishmentsById[objectId]
                else -> null
            }

            message.copy(objectName = resolvedObjectName)
        }
    }

    /**
     * Orders entries newest first by createdAt; handleInboxMessageChanged uses this order when it
     * stores the re-sorted inbox.
     */
    internal fun sortMessages(items: List<SyncTracked<Message>>): List<SyncTracked<Message>> =
        items.sortedByDescending { it.entity.createdAt }
}
