/*
 * Keeps the rules of one relation in an EntityStore, loads them from the rules REST endpoint in
 * pages of 50, and writes new and archived rules back to the server. refresh chooses between a
 * full reload and a fetch of only newer rules. loadRulesFromRemote fetches rules, adds attachment
 * URLs and hands them to updatePagingState before replacing or merging them into the store. The
 * paging fields are plain vars read and written by these three methods. store waits for its remote
 * write, while archive updates locally and syncs in the background.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.dto.RuleDto
import com.ixdeno.edictacore.data.mapper.toDomain
import com.ixdeno.edictacore.data.mapper.toDto
import com.ixdeno.edictacore.data.repository.AttachmentOwnerType
import com.ixdeno.edictacore.data.repository.AttachmentRepository
import com.ixdeno.edictacore.data.sync.EntityStore
import com.ixdeno.edictacore.data.sync.LoadState
import com.ixdeno.edictacore.data.sync.SyncTracked
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.supabase.SupabaseHttpClient

import io.ktor.client.call.body

import java.util.UUID

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RuleStore {
    /**
     * SupervisorJob keeps one failed background archive sync from cancelling other jobs in this
     * scope.
     */
    private val storeScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Items stay ordered by sortRules: most recently updated first.
     */
    private val rulesStore = EntityStore<Rule>(
        sortItems = ::sortRules
    )
    private val pageSize = 50

    /**
     * Paging cursor for the current relation; refresh resets all four fields when it is given a
     * different relation.
     */
    private var currentRelationId: UUID? = null
    private var nextOffset = 0
    private var hasMore = true
    private var newestCreatedAt: Instant? = null

    /**
     * Emits rules ordered by updatedAt, newest first, while refresh returns them ordered by
     * createdAt.
     */
    fun observe(): Flow<List<Rule>> =
        rulesStore.observeState().map { state ->
            state.items
                .map { it.entity }
                .sortedByDescending { it.updatedAt }
        }

    /**
     * Looks only at locally held rules and returns null when the rule is absent. The rule comes
     * as a copy, so a caller's changes reach the store, and its observers, only through [store].
     */
    suspend fun get(ruleId: UUID): Rule? {
        val local = rulesStore.get(ruleId)
        if (local != null) return local.copy()
        return null
    }

    suspend fun store(rule: Rule) {
        rulesStore.upsert(rule)
        // The rule is visible locally right away and stays marked pending until the post
        // succeeds or fails.
        rulesStore.markPendingCreate(rule.id)

        // The remote write finishes before store returns, so the messages the use cases send
        // about the rule next find it on the server.
        runCatching { syncStoredRule(rule) }
            .onSuccess {
                clearSyncErrorForRule(rule)
            }
            .onFailure { error ->
                println("###### RuleStore.store sync failed ruleId=${rule.id} error=${error.message}")
                // The failure is not rethrown, so store returns normally; the error is recorded on
                // the rule and in the store-wide errorMessage.
                setSyncErrorForRule(rule, error.message)
            }
    }

    private suspend fun syncStoredRule(rule: Rule) {
        val dto = rule.toDto()
        // With PostgREST's merge-duplicates resolution the post acts as an upsert, so storing an
        // existing id updates that row.
        SupabaseHttpClient.post(
            path = "/rest/v1/rules",
            body = dto,
            preferResolution = "merge-duplicates"
        )
    }

    private fun clearSyncErrorForRule(rule: Rule) {
        val AUTH_USER_ID = AppStore.requireProfile().id

        rulesStore.markSynced(rule.id)
        rulesStore.clearError(rule.id)
        // Clears the store-wide error as well as the per-rule one, without bumping version.
        rulesStore.updateState { it.copy(errorMessage = null) }
    }

    private fun setSyncErrorForRule(rule: Rule, errorMessage: String?) {
        val AUTH_USER_ID = AppStore.requireProfile().id

        rulesStore.markSyncFailed(rule.id, errorMessage)
        // Bumps version along with the message so the failed sync shows up as a new state.
        rulesStore.updateState { state ->
            state.copy(
                errorMessage = errorMessage,
                version = state.version + 1
            )
        }
    }

    suspend fun archive(ruleId: UUID) {
        val currentItems = rulesStore.state.value.items
        // A rule not held locally is not archived at all, not even remotely.
        val currentTracked = currentItems.firstOrNull { it.entity.id == ruleId } ?: return

        // optimistic local update before the remote sync
        val archivedAt = Clock.System.now()

        // Sets archivedAt on the held entity object itself; the item is then dropped from the list
        // below.
        currentTracked.entity.archivedAt = archivedAt

        // Removing the rule matches the remote load, which filters out status archived.
        rulesStore.updateState { state ->
            state.copy(
                items = state.items.filterNot { it.entity.id == ruleId },
                version = state.version + 1
            )
        }
        // archive returns before this runs; on failure the removed rule is not put back, only
        // errorMessage is set.
        storeScope.launch {
            runCatching { syncArchived(ruleId, archivedAt) }
                .onSuccess {
                    rulesStore.updateState { state -> state.copy(errorMessage = null) }
                }
                .onFailure { error ->
                    println("###### MessageStore.archive sync failed ruleId=$ruleId error=${error.message}")
                    rulesStore.updateState { state ->
                        state.copy(
                            errorMessage = error.message,
                            version = state.version + 1
                        )
                    }
                }
        }
    }

    suspend fun refresh(relationId: UUID): List<Rule> {
        // Example: the first call for relation A does a full reset load; later calls for A after
        // the initial load fetch only rules created after newestCreatedAt and merge them.
        if (currentRelationId != relationId) {
            currentRelationId = relationId
            nextOffset = 0
            hasMore = true
            newestCreatedAt = null

            loadRulesFromRemote(relationId, reset = true)
        }
        else if (!rulesStore.state.value.initialLoaded) {
            loadRulesFromRemote(relationId, reset = true)
        }
        else {
            loadRulesFromRemote(relationId, onlyNewerThan = newestCreatedAt)
        }

        // Returns every held rule, not just the ones fetched by this call.
        return rulesStore.state.value.items
            .map { it.entity }
            .sortedByDescending { it.createdAt }
    }

    private fun updatePagingState(
        rules: List<Rule>,
        reset: Boolean,
        appendOlder: Boolean
    ) {
        // Example: a reset load of 50 rules sets nextOffset to 50; an older page of 20 then makes
        // it 70 and hasMore false.
        if (reset) {
            nextOffset = rules.size
        } else if (appendOlder) {
            nextOffset += rules.size
        }

        // An incremental load leaves nextOffset alone but still sets hasMore from the size of its
        // batch.
        hasMore = rules.size >= pageSize

        // newestCreatedAt only ever moves forward, so incremental fetches never ask again for
        // rules already seen.
        val latest = rules.maxOfOrNull { it.createdAt }
        if (latest != null) {
            val currentNewest = newestCreatedAt
            if (currentNewest == null || latest > currentNewest) {
                newestCreatedAt = latest
            }
        }
    }

    fun merge(items: List<SyncTracked<Rule>>) {
        rulesStore.merge(items)
    }

    fun replace(items: List<SyncTracked<Rule>>) {
        rulesStore.replace(items)
    }

    private suspend fun loadRulesFromRemote(
        relationId: UUID,
        reset: Boolean = false,
        appendOlder: Boolean = false,
        onlyNewerThan: Instant? = null
    ) {
        println("###### RuleStore.loadInboxFromRemote started")

        // The loading state is set for every kind of load, including incremental ones.
        rulesStore.updateState {
            it.copy(
                loadState = LoadState.INITIAL_LOADING,
                errorMessage = null
            )
        }

        try {
            val query = mutableMapOf(
                "select" to "*",
                "relation_id" to "eq.$relationId",
                "status" to "neq.archived",
                "order" to "created_at.desc,id.desc",
                "limit" to pageSize.toString()
            )

            if (appendOlder) {
                query["offset"] = nextOffset.toString()
            }

            // Ascending order with the limit returns the oldest 50 rules after the mark, so the
            // next refresh continues from the newest of them.
            if (onlyNewerThan != null) {
                // Instant.toString gives an ISO-8601 timestamp, which the gt filter compares
                // against created_at.
                query["created_at"] = "gt.$onlyNewerThan"
                query["order"] = "created_at.asc,id.asc"
            }

            val response = SupabaseHttpClient.get(
                path = "/rest/v1/rules",
                params = query
            )

            val rules = response.body<List<RuleDto>>().map { it.toDomain() }

            val repo = AttachmentRepository()
            // A single batch request gets attachments for all fetched rules; rules with no entry
            // get an empty list.
            val attachmentsByRuleId = repo.getByOwners(
                ownerType = AttachmentOwnerType.RULE,
                ownerIds = rules.map { it.id }
            )

            val rulesWithAttachments = rules.map { rule ->
                val attachments = attachmentsByRuleId[rule.id].orEmpty()

                rule.copy(
                    attachmentUrls = attachments.map { it.resourceUrl }
                )
            }

            updatePagingState(
                rules = rulesWithAttachments,
                reset = reset,
                appendOlder = appendOlder
            )

            val tracked = rulesWithAttachments.map { SyncTracked(entity = it) }
            // A reset replaces the whole list, dropping rules of any previous relation; other
            // loads merge into it.
            if (reset) {
                replace(tracked)
            } else {
                merge(tracked)
            }
            println("###### RulesStore.loadFromRemote finished")
        } catch (throwable: Throwable) {
            rulesStore.updateState {
                it.copy(
                    loadState = LoadState.ERROR,
                    errorMessage = throwable.message
                )
            }
            // The error is rethrown after being recorded, so refresh callers see it too.
            throw throwable
        }
    }


    /**
     * Returns only rules already held locally, with fresh attachment URLs; nothing is fetched from
     * the rules endpoint.
     */
    suspend fun getMany(ruleIds: List<UUID>): List<Rule> {
        if (ruleIds.isEmpty()) return emptyList()

        val distinctIds = ruleIds.distinct()

        // Rules already held locally
        val localById = rulesStore.state.value.items
            .map { it.entity }
            .filter { it.id in distinctIds }
            .associateBy { it.id }

        // Attachments enrichment
        val attachmentRepository = AttachmentRepository()
        // Attachments are requested for every distinct id, including ids that have no local rule.
        val attachmentsByRuleId = attachmentRepository.getByOwners(
            ownerType = AttachmentOwnerType.RULE,
            ownerIds = distinctIds
        )

        // Preserve original order
        val allRules = localById

        // Keeps the order of each id's first occurrence and skips missing ids: for [b, a, b, c]
        // with c not held, the result is [b, a].
        return distinctIds.mapNotNull { id ->
            allRules[id]?.let { rule ->
                val attachments = attachmentsByRuleId[rule.id].orEmpty()

                rule.copy(
                    attachmentUrls = attachments.map { it.resourceUrl }
                )
            }
        }
    }

    /**
     * Updates the row matching the id, setting status to archived so later remote loads exclude
     * it.
     */
    private suspend fun syncArchived(ruleId: UUID, archivedAt: Instant) {
        SupabaseHttpClient.update(
            path = "/rest/v1/rules",
            body = mapOf("archived_at" to archivedAt.toString(), "status" to "archived"),
            params = mapOf("id" to "eq.$ruleId")
        )
    }

    /**
     * Rules with equal updatedAt are ordered by createdAt, newest first.
     */
    private fun sortRules(items: List<SyncTracked<Rule>>): List<SyncTracked<Rule>> {
        return items.sortedWith(
            compareByDescending<SyncTracked<Rule>> { it.entity.updatedAt }
                .thenByDescending { it.entity.createdAt }
        )
    }
}
