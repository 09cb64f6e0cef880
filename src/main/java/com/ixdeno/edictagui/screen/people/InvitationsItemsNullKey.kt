/*
 * Key function returning null for every item it is given.
 */
package com.ixdeno.edictagui.screen.people

object InvitationsItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
