/*
 * Content-type function that ignores its item and always returns null.
 */
package com.ixdeno.edictagui.screen.people

object InvitationsItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
