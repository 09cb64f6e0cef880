/*
 * Puts one repository in front of a local message store and a Supabase RPC client. Inbox, outbox,
 * unread-count and single-message reads come from the local store, as do refresh and archive
 * calls. New messages are created by calling a caller-named RPC over HTTP. Store and archive calls
 * go through safeCall and return Result<Unit>, while the create methods return nothing and let any
 * exception from callRpc reach the caller.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.data.store.LocalStore
import com.ixdeno.edictacore.domain.Message
import com.ixdeno.edictacore.safeCall
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import kotlinx.coroutines.flow.Flow
import java.util.UUID

@Suppress("UNUSED_PARAMETER")
class MessageRepository {
    
    /**
     * Read once when the repository is built; every local read, refresh and archive below goes
     * through this reference.
     */
    private val messageStore = LocalStore.messageStore
    
    // Local Data Access
    fun observeUnreadMessageCount(): Flow<Int> = messageStore.observeUnreadMessageCount()
    fun observeInbox(): Flow<List<Message>> = messageStore.observeInbox()
    fun observeOutbox(): Flow<List<Message>> = messageStore.observeOutbox()
    suspend fun get(messageId: UUID): Message? = messageStore.get(messageId)
    /**
     * The Result lets callers check for failure through the return value instead of a try block.
     */
    suspend fun store(message: Message): Result<Unit> = safeCall {
        messageStore.store(message)
    }
    
    suspend fun refreshInbox(currentProfileId: UUID): List<Message> {
        println("###### MessageRepository.getInbox called")
        return messageStore.refreshInbox()
    }
    
    suspend fun refreshOutbox(currentProfileId: UUID): List<Message> = messageStore.refreshOutbox()
    
    suspend fun archiveReceived(messageId: UUID): Result<Unit> = safeCall {
        messageStore.archiveReceived(messageId)
    }
    suspend fun archiveSent(messageId: UUID): Result<Unit> = safeCall {
        messageStore.archiveSent(messageId)
    }

    /**
     * The caller picks the RPC function; the sender and recipient UUIDs are sent as lowercase
     * strings beside the title and body.
     */
    suspend fun createInviteMessageViaRpc(
        rpc: String,
        senderId: UUID,
        recipientId: UUID,
        title: String,
        body: String
    ) {
        SupabaseHttpClient.callRpc(
            functionName = rpc,
            params = mapOf(
                "p_sender_id" to senderId.toString().lowercase(),
                "p_recipient_id" to recipientId.toString().lowercase(),
                "p_title" to title,
                "p_body" to body
            )
        )
    }

    /**
     * Same call shape as the invite method, but the message is tied to one rule id and no sender
     * or recipient is passed.
     */
    suspend fun createRuleMessageViaRpc(
        rpc: String,
        ruleId: UUID,
        title: String,
        body: String
    ) {
        SupabaseHttpClient.callRpc(
            functionName = rpc,
            params = mapOf(
                "p_rule_id" to ruleId.toString().lowercase(),
                "p_title" to title,
                "p_body" to body
            )
        )
    }

    suspend fun createTaskMessageViaRpc(
        rpc: String,
        taskId: UUID,
        title: String,
        body: String
    ) {
        SupabaseHttpClient.callRpc(
            functionName = rpc,
            params = mapOf(
                "p_task_id" to taskId.toString().lowercase(),
                "p_title" to title,
                "p_body" to body
            )
        )
    }

    /**
     * Follows the rule and task variants, keyed by p_punishment_id.
     */
    suspend fun createPunishmentMessageViaRpc(
        rpc: String,
        punishmentId: UUID,
        title: String,
        body: String
    ) {
        SupabaseHttpClient.callRpc(
            functionName = rpc,
            params = mapOf(
                "p_punishment_id" to punishmentId.toString().lowercase(),
                "p_title" to title,
                "p_body" to body
            )
        )
    }

    suspend fun createRelationMessageViaRpc(
        rpc: String,
        relationId: UUID,
        title: String,
        body: String
    ) {
        SupabaseHttpClient.callRpc(
            functionName = rpc,
            params = mapOf(
                "p_relation_id" to relationId.toString().lowercase(),
                "p_title" to title,
                "p_body" to body
            )
        )

        // Only reached if callRpc returns without throwing.
        println("###### MessageRepository.createRelationMessageViaRpc done")
    }
}
