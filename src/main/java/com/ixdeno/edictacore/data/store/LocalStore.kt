package com.ixdeno.edictacore.data.store

/**
 * LocalStore — singleton holding the stores shared by repositories.
 */
object LocalStore {
    /**
     * Each store is created once, so all repositories share its state.
     */
    val messageStore = MessageStore()
    val ruleStore = RuleStore()
}
