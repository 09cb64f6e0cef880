/*
 * Forwards rule reads, writes and refreshes to the single rule store held by LocalStore, so every
 * repository instance shares it; only store and delete go through safeCall and return a Result.
 */
package com.ixdeno.edictacore.data.repository

import com.ixdeno.edictacore.data.store.LocalStore
import com.ixdeno.edictacore.data.store.RuleStore
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.safeCall
import kotlinx.coroutines.flow.Flow
import java.util.UUID

class RuleRepository {
    private val ruleStore: RuleStore = LocalStore.ruleStore

    fun observe(): Flow<List<Rule>> = ruleStore.observe()

    suspend fun get(ruleId: UUID): Rule? = ruleStore.get(ruleId)

    suspend fun store(rule: Rule): Result<Unit> = safeCall {
        ruleStore.store(rule)
    }

    suspend fun refresh(relationId: UUID): List<Rule> = ruleStore.refresh(relationId)

    suspend fun getMany(ruleIds: List<UUID>): List<Rule> = ruleStore.getMany(ruleIds)

    /**
     * Deletion calls archive on the store rather than a removal method.
     */
    suspend fun delete(ruleId: UUID): Result<Unit> = safeCall {
        ruleStore.archive(ruleId)
    }
}
