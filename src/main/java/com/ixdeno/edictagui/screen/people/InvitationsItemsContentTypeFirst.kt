/*
 * Turns a list index into a content type by applying contentType to items[index].
 */
package com.ixdeno.edictagui.screen.people

class InvitationsItemsContentTypeFirst(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
