/*
 * Turns an index into contentType applied to items at that index.
 */
package com.ixdeno.edictagui.screen.tasks

class TasksContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? by { contentType(items[it]) }
