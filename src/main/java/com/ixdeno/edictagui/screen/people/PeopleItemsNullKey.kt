/*
 * Key function that returns null for whatever item it receives.
 */
package com.ixdeno.edictagui.screen.people

object PeopleItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
