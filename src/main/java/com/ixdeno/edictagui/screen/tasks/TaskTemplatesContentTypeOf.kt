/*
 * Maps a list index to the content type of that item.
 */
package com.ixdeno.edictagui.screen.tasks

class TaskTemplatesContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? by { contentType(items[it]) }
